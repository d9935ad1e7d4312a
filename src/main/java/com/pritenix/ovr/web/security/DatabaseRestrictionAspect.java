/*
 * Guards controller methods before they run: an around advice collects every TreeNodeKey and
 * TaskResultKey argument and turns each into a database key. It then checks each key against the
 * user held in the Spring security context. The controller runs only if all checks pass; otherwise
 * IllegalDatabaseAccessException, which maps to HTTP 403, is thrown.
 */
package com.pritenix.ovr.web.security;

import com.pritenix.ovr.task.model.TaskResultKey;
import com.pritenix.ovr.tree.model.TreeNodeKey;
import com.pritenix.ovr.user.model.OVRUser;

import java.util.Objects;
import java.util.stream.Stream;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

/**
 * Asserts that for each controller call taking a TreeNodeKey or TaskResultKey
 * the user logged in the Spring security context is allowed to access every
 * database specified by these arguments
 */
@Aspect
@Component
public class DatabaseRestrictionAspect {

  /**
   * The pointcut matches any method under the controllers package with at least one parameter of
   * this type, in any position.
   */
  private static final String TREE_NODE_KEY_POINTCUT = "execution(* com.pritenix.ovr.web.controllers..*(..,com.pritenix.ovr.tree.model.TreeNodeKey,..))";
  private static final String TASK_RESULT_KEY_POINTCUT = "execution(* com.pritenix.ovr.web.controllers..*(..,com.pritenix.ovr.task.model.TaskResultKey,..))";

  @Around(value = TREE_NODE_KEY_POINTCUT + "||" + TASK_RESULT_KEY_POINTCUT)
  public Object checkDatabaseAccess(ProceedingJoinPoint proceedingJoinPoint) throws Throwable {
    // The reduce starts from TRUE, so a call with no key arguments proceeds. logicalAnd does not
    // short-circuit, so every key is checked even after one fails.
    Boolean isUserAllowed = Stream.of(proceedingJoinPoint.getArgs())
        .map(this::asTreeNodeKey)
        .filter(Objects::nonNull)
        .map(this::checkUserIsAllowed)
        .reduce(Boolean.TRUE,Boolean::logicalAnd);
    if (!isUserAllowed) {
      throw new IllegalDatabaseAccessException();
    }
    return proceedingJoinPoint.proceed();
  }

  /**
   * Returns null for any other argument type so the stream filter drops it.
   */
  private TreeNodeKey asTreeNodeKey(Object o) {
    if (o instanceof TreeNodeKey) {
      return (TreeNodeKey) o;
    }
    if (o instanceof TaskResultKey) {
      // A task result is guarded by its job id, which is itself a TreeNodeKey.
      return ((TaskResultKey) o).getJobId();
    }
    return null;
  }

  private boolean checkUserIsAllowed(TreeNodeKey key) {
    OVRAuthenticationToken authentication = (OVRAuthenticationToken) SecurityContextHolder.getContext().getAuthentication();
    // With no authentication or no user attached, access is denied instead of failing with a null
    // dereference.
    if (authentication == null) {
      return false;
    }
    OVRUser user = authentication.getUser();
    if (user == null) {
      return false;
    }
    return user.isAllowedToAccess(key);
  }
}
