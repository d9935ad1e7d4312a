/*
 * Checks the version endpoint and the serving of the front end. Unknown non-API paths are answered
 * with index.html, while unknown API paths give 404.
 */
package com.pritenix.ovr.web;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The front end files and the version of the server (jobs 18 and 20).
 */
class FrontEndAndVersionTest extends ApiTest {

    @Test
    void versionAndBranch() throws Exception {
        // The whole JSON body is compared as a string, so the field order matters.
        assertThat(get("/api/version", admin())).hasToString("{\"version\":\"1.0.0\",\"branch\":\"main\"}");
    }

    @Test
    void unknownPathsAnswerIndexHtml() throws Exception {
        String index = sample("static/index.html");
        // Both the root path and an unknown route return the same index.html as the sample file.
        assertThat(call("GET", "/", null, null).body()).isEqualTo(index);
        assertThat(call("GET", "/some/route", null, null).body()).isEqualTo(index);
        // The API is reached with a valid admin token, so the 404 comes from the unknown path and
        // not from authentication.
        assertThat(status("GET", "/api/unknown", admin(), null)).as("no fallback for the API").isEqualTo(404);
    }
}
