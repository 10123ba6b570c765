/*
 * Profile type that extends SpectrumUserProfile and adds no members.
 */
package com.g1.dcg.server.security.web;

public class AnonymousUserProfile extends SpectrumUserProfile {

}
