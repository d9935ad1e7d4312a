/*
 * The eight kinds a Node's getType can return.
 */
package com.pritenix.ovr.configuration.model;

public enum NodeType {

  DATABASE, PROJECT, LOCATION, TRAIN, MACHINE, POINT, PLANE, JOB

}
