/*
 * Immutable record of workspace, project and route identity plus compilation time, serialized and
 * deserialized through the generated class under Jackson views. Ordering and sameness use only the
 * workspace, project and route ids, so records that differ only in names or compilation time
 * compare as equal.
 */
package com.pritenix.ovr.configuration.model;

import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.pritenix.ovr.OVRJsonViews;

import java.time.LocalDateTime;
import java.util.Comparator;

import javax.annotation.Nullable;

import org.immutables.value.Value;

@JsonView({ OVRJsonViews.Internal.class, OVRJsonViews.Public.class })
@JsonSerialize(as = ImmutableOmtInfo.class)
@JsonDeserialize(as = ImmutableOmtInfo.class)
@Value.Immutable
@Value.Style(jdkOnly = true)
abstract public class OmtInfo implements Comparable<OmtInfo>{
  @JsonView(OVRJsonViews.Internal.class)
  abstract public Long getWorkspaceId();

  @JsonView(OVRJsonViews.Internal.class)
  abstract public String getWorkspaceName();

  @JsonView(OVRJsonViews.Internal.class)
  abstract public Long getProjectId();

  @JsonView(OVRJsonViews.Internal.class)
  abstract public String getProjectName();

  @JsonView(OVRJsonViews.Internal.class)
  public abstract Long getRouteId();

  @JsonView(OVRJsonViews.Internal.class)
  @Nullable
  public abstract String getRouteName();

  @JsonView(OVRJsonViews.Internal.class)
  public abstract LocalDateTime getCompilationTime();
	  
  // True when the workspace, project and route ids all match; names and compilation time are
  // ignored.
  public boolean isTheSameWorkspaceProjectAndRoute(final OmtInfo other) {
    return this.compareTo(other) == 0 ;
  }
  
  @Override
  public int compareTo(OmtInfo other) {
    // Compares workspace id first, then project id, then route id; for example, workspace 1 and
    // project 9 sorts before workspace 2 and project 1.
    return Comparator.comparing(OmtInfo::getWorkspaceId)
        .thenComparing(OmtInfo::getProjectId)
        .thenComparing(OmtInfo::getRouteId)
        .compare(this,other);
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder extends ImmutableOmtInfo.Builder {

  }
}
