/*
 * Profile type built on HttpProfile, filled in by the authenticators in this package.
 */
package com.g1.dcg.server.security.web;

import org.pac4j.http.profile.HttpProfile;

public class SpectrumUserProfile extends HttpProfile {

}
