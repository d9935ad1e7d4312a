/*
 * Gates MQTT access with JWTs: a client connects only when its password is a valid token issued to
 * the user name it gives, publishing is always refused, and a topic may be read only when the
 * named user may access every tree node key that KeyExtractor finds in it.
 */
package com.pritenix.ovr.mqtt.internal.broker.security;

import com.pritenix.ovr.tree.model.TreeNodeKey;
import com.pritenix.ovr.user.model.OVRUser;
import com.pritenix.ovr.user.service.OVRUserService;
import com.pritenix.ovr.web.security.JWTService;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JWTMqttSecurity implements MqttSecurity
{
	private final JWTService jwtService;
	private final KeyExtractor keyExtractor = new KeyExtractor();
	private final OVRUserService userService;

	@Autowired
	public JWTMqttSecurity(JWTService jwtService, OVRUserService userService)
	{
		this.jwtService = jwtService;
		this.userService = userService;
	}

	@Override
	public boolean checkValid(String clientId, String username, byte[] password)
	{
		// The token must be the named user's own, as canRead checks the rights of that user.
		return jwtService.validate(new String(password))
				.filter(token -> token.getUser().getUsername().equals(username))
				.isPresent();
	}

	@Override
	public boolean canWrite(String topic, String user, String client)
	{
		return false;
	}

	@Override
	public boolean canRead(String topic, String user, String client)
	{
		List<TreeNodeKey> keys = keyExtractor.keys(topic);
		if (keys.isEmpty())
			return false;
		Optional<OVRUser> ovrUserOp = userService.findUserByName(user);
		if (!ovrUserOp.isPresent())
			return false;
		OVRUser ovrUser = ovrUserOp.get();
		// Reduces from true with logical AND, so one disallowed key denies the whole topic: keys 3
		// and 7 with only 3 allowed yields false.
		return keys
				.stream()
				.map(ovrUser::isAllowedToAccess)
				.reduce(true, Boolean::logicalAnd);
	}

}
