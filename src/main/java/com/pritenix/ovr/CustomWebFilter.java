/*
 * Serves static files from classpath static/ and falls back to index.html for client-side routes.
 * Requests under /assets/ are looked up beneath static/assets/ and cached by browsers for an hour.
 * Every other path goes to the catch-all handler, whose resolver decides per path whether to serve
 * the named file or the app's index page. resourceChain(true) lets Spring cache resolved resources
 * between requests.
 */
package com.pritenix.ovr;

import java.io.IOException;

import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.resource.PathResourceResolver;

@Component
public class CustomWebFilter implements WebMvcConfigurer {
    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        registry
                .addResourceHandler("/assets/**")
                .setCachePeriod(3600) // 1 hour
                .addResourceLocations("classpath:/static/")
                .resourceChain(true)
                .addResolver(new PathResourceResolver() {
                    @Override
                    protected Resource getResource(String resourcePath, Resource location) throws IOException {
                        // The /assets/ prefix is stripped from the matched part, so it is added
                        // back to find the file under static/assets/; a missing one is a 404.
                        return super.getResource("assets/" + resourcePath, location);
                    }
                });
        registry
                .addResourceHandler("/**")
                .addResourceLocations("classpath:/static/")
                .resourceChain(true)
                .addResolver(new PathResourceResolver() {
                    @Override
                    protected Resource getResource(String resourcePath, Resource location) throws IOException {
                        // Paths under mqtt, api, assets or help, and any .css or .js file, resolve
                        // normally; everything else gets index.html even if a file by that name
                        // exists. For example, /devices/42 becomes "devices/42" and returns
                        // index.html, while /main.js is looked up as static/main.js.
                        if (!resourcePath.startsWith("mqtt") &&
                                !resourcePath.startsWith("api") &&
                                !resourcePath.startsWith("assets") &&
                                !resourcePath.startsWith("help") &&
                                !resourcePath.endsWith(".css") &&
                                !resourcePath.endsWith(".js")) {
                            return location.createRelative("index.html");
                        }
                        return super.getResource(resourcePath, location);
                    }
                });
    }
}
