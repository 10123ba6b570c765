/*
 * Checks the pac4j username/password authenticator backed by an STS. The STS is reached either
 * through the JMX proxy to a service registered once for the class, or through a lambda. Each
 * login builds a fresh authenticator, validates the credentials and reads the profile they carry.
 * The tests cover the profile id and attributes and how the roles claim becomes role names: the
 * claim name and the role names are trimmed, blank entries are dropped, a string claim is split on
 * commas, and a blank claim name gives no roles.
 */
package com.g1.dcg.server.security;

import static java.util.Arrays.asList;
import static java.util.Collections.singleton;
import static java.util.Collections.singletonMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.g1.dcg.server.security.web.sts.STSAuthenticator;
import com.g1.dcg.server.security.web.sts.STSAuthenticatorProxy;
import com.g1.dcg.server.security.web.sts.STSUsernamePasswordAuthenticator;
import com.pb.spectrum.platform.common.security.STSAuthenticatorService;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.pac4j.core.profile.UserProfile;
import org.pac4j.http.credentials.UsernamePasswordCredentials;
import org.springframework.security.authentication.BadCredentialsException;

public class StsLoginTest {

	@BeforeClass
	public static void registerSts() throws Exception {
		// Makes sure the platform MBean server exists before the service registers with JMX, where
		// the proxies look it up.
		ManagementFactory.getPlatformMBeanServer();
		Map<String, Set<String>> attributes = new HashMap<>();
		// The claim holds " admin " and a blank " ". The profile must end up with just "admin",
		// which shows that names are trimmed and blanks removed.
		attributes.put("roles", new HashSet<>(asList(" admin ", " ")));
		attributes.put("mail", singleton("ann@example.org"));
		STSAuthenticatorService sts = new STSAuthenticatorService();
		sts.addUser("ann", "pw", attributes);
		sts.register();
	}

	/**
	 * validate stores the resulting profile on the credentials object rather than returning it. A
	 * wrong password makes it throw BadCredentialsException instead.
	 */
	private static UserProfile login(STSAuthenticator sts, String rolesClaim, String password) {
		STSUsernamePasswordAuthenticator authenticator = new STSUsernamePasswordAuthenticator();
		authenticator.setSTSAuthenticator(sts);
		authenticator.setRolesClaimName(rolesClaim);
		UsernamePasswordCredentials credentials = new UsernamePasswordCredentials("ann", password, null);
		authenticator.validate(credentials);
		return credentials.getUserProfile();
	}

	@Test
	public void stsLoginOverJmxGivesProfileWithAttributesAndRoles() {
		// The claim name " roles " still matches the "roles" attribute, so the name is trimmed
		// before lookup.
		UserProfile profile = login(new STSAuthenticatorProxy(), " roles ", "pw");
		assertEquals("ann", profile.getId());
		assertEquals(singleton("ann@example.org"), profile.getAttribute("mail"));
		assertEquals(asList("admin"), profile.getRoles());
	}

	@Test(expected = BadCredentialsException.class)
	public void wrongPasswordIsBadCredentials() {
		login(new STSAuthenticatorProxy(), "roles", "bad");
	}

	@Test
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void rolesClaimGivenAsStringIsSplitOnCommas() {
		// The lambda ignores the user and password and returns a roles claim as one string; the
		// raw Map cast fits it to the interface's return type. Splitting " admin, ,guest " gives "
		// admin", " " and "guest ", and trimming and dropping the blank leaves [admin, guest].
		List<String> roles = login((u, p) -> (Map) singletonMap("roles", " admin, ,guest "), "roles", "pw").getRoles();
		assertEquals(asList("admin", "guest"), roles);
	}

	@Test
	public void blankRolesClaimNameMapsNoRoles() {
		// The stored user does have roles, but a name of only spaces reads none of them.
		assertTrue(login(new STSAuthenticatorProxy(), "  ", "pw").getRoles().isEmpty());
	}
}
