/*
 * Base class for tests that call the REST API over HTTP, as the front end does. A test logs in to
 * get a token and then sends it as a bearer header on each later request. Every request passes
 * through request, which builds the URL from the inherited port. Calls go through call, and text
 * adds a check that the status is 200. The user helper creates users with a role and a set of
 * allowed databases, then logs them in.
 */
package com.pritenix.ovr.web;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pritenix.ovr.ServerTest;
import com.pritenix.ovr.tree.model.TreeNodeKey;
import com.pritenix.ovr.user.model.Language;
import com.pritenix.ovr.user.model.OVRUserSettings;
import com.pritenix.ovr.user.model.Units;
import com.pritenix.ovr.user.service.OVRUserService;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Calls of the REST API as the front end makes them: login, then requests with the token.
 */
abstract class ApiTest extends ServerTest {

    /**
     * One HTTP client is shared by all tests and all subclasses.
     */
    static final HttpClient HTTP = HttpClient.newHttpClient();

    @Autowired
    ObjectMapper json;

    @Autowired
    OVRUserService users;

    HttpRequest.Builder request(String path, String token) {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path));
        // With a null token, no Authorization header is sent. Login and unauthenticated calls rely
        // on this.
        return token == null ? request : request.header("Authorization", "Bearer " + token);
    }

    /** A JSON call; the body is a String or an object written as JSON. */
    HttpResponse<String> call(String method, String path, String token, Object body) throws Exception {
        // A null body stays null and a String is sent as it is. Any other object is serialised to
        // JSON first, so a prepared JSON string is not encoded a second time.
        String text = body == null || body instanceof String ? (String) body : json.writeValueAsString(body);
        // The Content-Type header is always set, and a null body is sent as an empty body.
        return HTTP.send(request(path, token).header("Content-Type", "application/json")
                .method(method, text == null ? BodyPublishers.noBody() : BodyPublishers.ofString(text)).build(), BodyHandlers.ofString());
    }

    /** The answer of a call that must succeed. */
    String text(String method, String path, String token, Object body) throws Exception {
        HttpResponse<String> response = call(method, path, token, body);
        // The description names the method and path, so a failure shows which call went wrong.
        assertThat(response.statusCode()).as(method + " " + path).isEqualTo(200);
        return response.body();
    }

    JsonNode get(String path, String token) throws Exception {
        return json.readTree(text("GET", path, token, null));
    }

    int status(String method, String path, String token, Object body) throws Exception {
        return call(method, path, token, body).statusCode();
    }

    String login(String username, String password) throws Exception {
        // The body of a successful login response is the token that the other helpers pass on.
        return text("POST", "/api/login", null, Map.of("username", username, "password", password, "keepLoggedIn", false));
    }

    int loginStatus(String username, String password) throws Exception {
        return status("POST", "/api/login", null, Map.of("username", username, "password", password, "keepLoggedIn", false));
    }

    String admin() throws Exception {
        // This logs in as admin with the password "admin", as configured for the server these
        // tests start.
        return login("admin", "admin");
    }

    /** Logs in a fresh user with the role and databases, password "pw". */
    String user(String username, String role, long... databases) throws Exception {
        // Removing the user first means the same username can be created again in a later test.
        users.removeUser(username);
        // Each database number becomes a database key. For example, passing 10 allows database key
        // 10.
        users.addUser(username, "pw", role, null, Arrays.stream(databases).mapToObj(TreeNodeKey::databaseKey).toList(),
                OVRUserSettings.builder().language(Language.ENGLISH).unit(Units.METRIC).build());
        return login(username, "pw");
    }

    static List<String> texts(JsonNode array, String field) {
        List<String> result = new ArrayList<>();
        // The path method never returns null, so an element that lacks the field adds an empty
        // string instead of failing.
        array.forEach(node -> result.add(node.path(field).asText()));
        return result;
    }
}
