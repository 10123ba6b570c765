/*
 * Returns the profile already attached to the credentials if it is a SpectrumUserProfile, keeping
 * its roles. Otherwise it builds a new one that uses the username as both id and username
 * attribute and has no roles.
 */
package com.g1.dcg.server.security.web;

import org.pac4j.http.credentials.UsernamePasswordCredentials;
import org.pac4j.http.profile.creator.ProfileCreator;

public class UsernamePasswordProfileCreator implements	ProfileCreator<UsernamePasswordCredentials, SpectrumUserProfile> {

	@Override
	public SpectrumUserProfile create(UsernamePasswordCredentials credentials) {
		if (null != credentials.getUserProfile() && credentials.getUserProfile() instanceof SpectrumUserProfile) {
			return (SpectrumUserProfile) credentials.getUserProfile();
		}
		// else create the user profile
		SpectrumUserProfile userProfile = new SpectrumUserProfile();
		userProfile.setId(credentials.getUsername());
		userProfile.addAttribute("username", credentials.getUsername());
		return userProfile;
	}
}
