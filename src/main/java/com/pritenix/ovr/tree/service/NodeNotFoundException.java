/*
 * Signals a TreeNodeKey with no stored node; Spring's @ResponseStatus turns it into HTTP 404 when
 * it leaves a web handler.
 */
package com.pritenix.ovr.tree.service;

import com.pritenix.ovr.tree.model.TreeNodeKey;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.NOT_FOUND)
public class NodeNotFoundException extends RuntimeException {

	public NodeNotFoundException(TreeNodeKey id) {
		super(String.format("No Treenode found for id %s", id));
	}
}
