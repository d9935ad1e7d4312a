package com.pritenix.ovr.web.config;

import com.pritenix.ovr.task.model.TaskResultKey;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import org.springframework.context.annotation.Configuration;
import org.springframework.format.FormatterRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Lets controllers take TreeNodeKey and TaskResultKey path variables and request parameters; Spring
 * MVC does not find their parse methods by itself.
 */
@Configuration
public class WebMvcConfig implements WebMvcConfigurer {

  @Override
  public void addFormatters(FormatterRegistry registry) {
    // Whatever parse throws surfaces as a binding failure of that argument, before the handler
    // method is entered.
    registry.addConverter(String.class, TreeNodeKey.class, TreeNodeKey::parse);
    registry.addConverter(String.class, TaskResultKey.class, TaskResultKey::parse);
  }
}
