package com.g1.dcg.server.security;

import com.g1.dcg.server.security.web.springsecurity.ClientAuthenticationToken;
import com.g1.dcg.server.security.web.springsecurity.PersistentClientAuthenticationToken;
import com.g1.dcg.server.security.web.token.SpectrumTokenCredentials;
import com.g1.dcg.server.security.web.token.TokenManager;
import com.pb.spectrum.platform.server.common.streaming.StreamingService;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.pac4j.core.profile.UserProfile;
import org.pac4j.http.credentials.TokenCredentials;
import org.pac4j.http.credentials.UsernamePasswordCredentials;
import org.pac4j.http.credentials.authenticator.Authenticator;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.context.SecurityContextImpl;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * Authenticate a user.
 */
public class SecurityHelper
{
    private static final String ANONYMOUS_USERNAME = "anonymous";
    private static final String SYSTEM_USERNAME = "system";
    private static final String ERR_FAIL_AUTHENTICATION = "Invalid credentials";

    private AuthenticationManager authenticationManager;

    /**
     * The singleton instance.
     */
    private static SecurityHelper instance;

    /**
     * The token manager.
     */
    private TokenManager tokenManager;

    /**
     * The basic authenticator.
     */
    private Authenticator basicAuthenticator;

    /**
     * The token authenticator.
     */
    private Authenticator tokenAuthenticator;

    /**
     * The failed login manager.
     */
    private FailedLoginManager failedLoginManager;

    /**
     * Create new SecurityHelper.
     */
    public SecurityHelper()
    {
        // Each construction replaces the static instance, so getInstance returns the most recently
        // created helper, or null before any exists.
        instance = this;
    }

    /**
     * Gets the single instance of SecurityHelper.
     *
     * @return single instance of SecurityHelper
     */
    public static SecurityHelper getInstance()
    {
        return instance;
    }

    /**
     * Sets the token manager.
     *
     * @param tokenManager the new token manager
     */
    public void setTokenManager(TokenManager tokenManager)
    {

        this.tokenManager = tokenManager;
    }

    public void setAuthenticationManager(AuthenticationManager authenticationManager)
    {

        this.authenticationManager = authenticationManager;
    }

    /**
     * Sets the basic authenticator.
     *
     * @param auth the new basic authenticator
     */
    public void setBasicAuthenticator(Authenticator auth)
    {
        this.basicAuthenticator = auth;
    }

    /**
     * Sets the token authenticator.
     *
     * @param tokenAuthenticator the new token authenticator
     */
    public void setTokenAuthenticator(Authenticator tokenAuthenticator)
    {
        this.tokenAuthenticator = tokenAuthenticator;
    }

    /**
     * Sets the failed login manager.
     *
     * @param mgr the new failed login manager
     */
    public void setFailedLoginManager(FailedLoginManager mgr)
    {
        this.failedLoginManager = mgr;
    }

    /**
     * Initialization hook; does nothing.
     */
    public void initialize()
    {

    }

    /**
     * Tell if the user is currently logged in.
     *
     * @return if the user is logged in
     */
    public boolean isLoggedIn()
    {

        Authentication authentication = SecurityHelper.getAuthentication();
        return authentication != null && authentication.isAuthenticated();
    }

    /**
     * Check if the provided user is the anonymous user.
     *
     * @param username the user
     * @return is the user logged in anonymously
     */
    public boolean isAnonymousUser(String username)
    {
        return ANONYMOUS_USERNAME.equals(username);
    }

    /**
     * Check if the current user is logged in as user anonymous.
     *
     * @return true, if anonymous authentication.
     */
    public boolean isAnonymousLogin()
    {
        return isAnonymousUser(SecurityHelper.getLoggedInUsername());
    }

    /**
     * <p/>
     * Log the user in.
     *
     * @param username the username
     * @param password the password
     * @throws AuthenticationException the authentication exception
     */
    public void login(String username, String password) throws AuthenticationException
    {
        login(username, password, false, false);
    }

    /**
     * Log the user in.
     *
     * @param username            the username
     * @param password            the password
     * @param tieToLocalMachine   not used
     * @param temporary           is the authentication temporary
     */
    public void login(String username, String password, boolean tieToLocalMachine, boolean temporary) throws AuthenticationException
    {
        try
        {
            // When the thread is already authenticated as the same username, the call returns at
            // once. No credentials are checked and the failed-attempt count is not touched.
            if (getAuthentication() != null)
            {
                String currentUsername = SecurityHelper.getLoggedInUsername();
                if (currentUsername != null && currentUsername.equals(username))
                {
                    return;
                }
            }

            UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(username, password, null);
            // Validation throws on bad credentials, and the user profile read below comes from the
            // credentials it validated, so this must come before building the token.
            basicAuthenticator.validate(credentials);

            ClientAuthenticationToken token = null;

            // A temporary login uses the plain token and any other login uses the persistent
            // subtype. Both start with an empty authority list.
            if (temporary)
            {
                token = new ClientAuthenticationToken(credentials, credentials.getClientName(),
                        credentials.getUserProfile(), Collections.EMPTY_LIST);
            }
            else
            {
                token = new PersistentClientAuthenticationToken(credentials, credentials.getClientName(),
                        credentials.getUserProfile(), Collections.EMPTY_LIST);
            }

            authenticate(token);

            // The counter is reset only after authenticate has put the result into the context.
            failedLoginManager.resetFailAttempts(username);

        }
        catch (IllegalArgumentException | org.springframework.security.core.AuthenticationException e)
        {
            // Only IllegalArgumentException and Spring authentication failures count as failed
            // attempts; other exceptions propagate without updating the counter. The caller always
            // gets the same generic message, whatever the cause.
            failedLoginManager.updateFailAttempts(username);
            throw new AuthenticationException(ERR_FAIL_AUTHENTICATION);
        }
    }

    /**
     * <p/>
     *
     * @param authentication the authentication to authenticate
     * @return the auth
     */
    public Authentication authenticate(Authentication authentication)
    {

        // The manager's result, not the input, is stored in the context and returned.
        Authentication authenticated = authenticationManager.authenticate(authentication);

        setAuthentication(authenticated);

        return authenticated;
    }

    /**
     * <p/>
     *
     * @param authentication the authentication to set for further method calls.
     */
    public void setAuthentication(Authentication authentication)
    {
        SecurityContext context = SecurityContextHolder.getContext();
        // A new context is registered only when the holder returns none. Otherwise the existing
        // context is updated in place, and all code sharing it on this thread sees the change.
        if (context == null)
        {
            context = new SecurityContextImpl();
            SecurityContextHolder.setContext(context);
        }

        context.setAuthentication(authentication);
    }

    /**
     * Perform the authentication with spring and set the authentication object.
     *
     * @return the authentication returned by the {@link org.springframework.security.authentication.AuthenticationManager}.
     */
    public Authentication loginAsAnonymous()
    {

        String anonymousToken = tokenManager.getAnonymousToken();

        // The cached anonymous authentication is reused while its token equals the token manager's
        // current anonymous token. A changed token forces a new validation and authentication.
        if (anonymousAuthentication == null || !isMatchingToken((ClientAuthenticationToken) anonymousAuthentication, anonymousToken))
        {
            createAnonymousAuthentication(anonymousToken);
        }

        setAuthentication(anonymousAuthentication);
        return anonymousAuthentication;
    }

    /**
     * Login as system.
     *
     * @return return previous authentication
     */
    public Authentication loginAsSystem()
    {

        // Captured before switching so the caller can restore it; null means the thread had no
        // authentication.
        Authentication current = SecurityHelper.getAuthentication();

        String systemToken = tokenManager.getSystemToken();

        // reuse the cached system authentication while its token is still current
        if (systemAuthentication == null || !isMatchingToken((ClientAuthenticationToken) systemAuthentication, systemToken))
        {
            createSystemAuthentication(systemToken);
        }

        setAuthentication(systemAuthentication);
        return current;
    }

    /**
     * Tell if a token matches an authentication.
     *
     * @param authentication the authentication
     * @param token          the token
     * @return true, if is matching token
     */
    private boolean isMatchingToken(ClientAuthenticationToken authentication, String token)
    {
        // Expects the cached authentication to carry SpectrumTokenCredentials, as the ones built
        // by the create methods below do.
        SpectrumTokenCredentials creds = (SpectrumTokenCredentials) authentication.getCredentials();
        return creds.getToken().equals(token);
    }

    /**
     * Authenticate as system.
     *
     * @param streamingService
     */
    public void authenticateAsSystem(StreamingService streamingService)
    {

        // Requires a cached system authentication, which means loginAsSystem has run since the
        // last clearSystemAuthentication.
        streamingService.setAuthString("Bearer " + getSystemToken());
    }

    /**
     * <p>
     * Sets the current authentication object.
     * </p>
     *
     * @param auth the new authentication object to set
     */
    public void relogin(Authentication auth)
    {

        setAuthentication(auth);
    }

    /**
     * Log the user out.
     */
    public void logout()
    {
        // Clears the whole context of the current thread, not only its authentication.
        SecurityContextHolder.clearContext();
    }

    /**
     * Gets the system token.
     *
     * @return the system token
     */
    public String getSystemToken()
    {

        return getToken(systemAuthentication);
    }

    /**
     * Gets the token of the logged in user.
     *
     * @return the token
     */
    public static String getLoggedInToken()
    {

        return getToken(SecurityHelper.getAuthentication());
    }

    /**
     * <p/>
     *
     * @param authentication the authentication
     * @return the token from authentication.
     */
    public static String getToken(Authentication authentication)
    {

        // Any credentials type other than TokenCredentials raises IllegalStateException.
        Object credentials = authentication.getCredentials();
        if (credentials instanceof TokenCredentials)
        {
            return ((TokenCredentials) credentials).getToken();
        }
        else
        {
            throw new IllegalStateException("Unknown type of credentials: " + credentials.getClass());
        }
    }

    /**
     * Gets the logged in user name.
     *
     * @return the logged in user name.
     */
    public static String getLoggedInUsername()
    {

        String currentUsername = null;
        Authentication authentication = SecurityHelper.getAuthentication();

        if (authentication != null)
        {
            Object principal = authentication.getPrincipal();
            // A principal that is neither UserDetails nor String gives null, just as a missing
            // authentication does.
            if (principal instanceof UserDetails)
            {
                currentUsername = ((UserDetails) principal).getUsername();
            }
            else if (principal instanceof String)
            {
                currentUsername = (String) principal;
            }
        }

        return currentUsername;
    }

    /**
     * Return the roles of the logged in user.
     *
     * @return return the roles of the user, as retrieved from the user profile.
     */
    public static Set<String> getLoggedInRoles()
    {

        // Returns an immutable empty set for authentications that are not client tokens and for
        // profiles without roles. Otherwise it returns a fresh mutable copy the caller may change.
        Set<String> roles = Collections.emptySet();

        Authentication authentication = getAuthentication();

        if (authentication instanceof ClientAuthenticationToken)
        {
            UserProfile profile = ((ClientAuthenticationToken) authentication).getUserProfile();
            List<String> profileRoles = profile.getRoles();
            if (profileRoles != null)
            {
                roles = new HashSet<String>(profile.getRoles());
            }
        }

        return roles;
    }

    /**
     * <p>
     * Get the currently assigned authentication object for the logged in user from the {@link SecurityContextHolder}
     * holder.
     * </p>
     *
     * @return current authentication
     */
    public static Authentication getAuthentication()
    {
        SecurityContext context = SecurityContextHolder.getContext();
        return context != null ? context.getAuthentication() : null;
    }

    /**
     * Clear system authentication.
     */
    public void clearSystemAuthentication()
    {
        // The next loginAsSystem rebuilds and re-validates the system authentication.
        systemAuthentication = null;
    }

    public static boolean isSystemUser(String username)
    {
        return SYSTEM_USERNAME.equals(username);
    }

    private Authentication systemAuthentication;
    private Authentication anonymousAuthentication;

    private void createSystemAuthentication(String systemToken)
    {

        // Validation runs before the token is built, so an invalid system token throws and the
        // previously cached value stays unchanged.
        TokenCredentials creds = new SpectrumTokenCredentials(systemToken, null, null, null);

        tokenAuthenticator.validate(creds);

        ClientAuthenticationToken token = new ClientAuthenticationToken(creds, creds.getClientName(),
                creds.getUserProfile(), Collections.EMPTY_LIST);

        // authenticate also installs the result in the current context, and loginAsSystem sets it
        // again afterwards.
        systemAuthentication = authenticate(token);
    }

    private void createAnonymousAuthentication(String anonymousToken)
    {

        TokenCredentials creds = new SpectrumTokenCredentials(anonymousToken, null, null, null);

        tokenAuthenticator.validate(creds);

        ClientAuthenticationToken token = new ClientAuthenticationToken(creds, creds.getClientName(),
                creds.getUserProfile(), Collections.EMPTY_LIST);

        // As with the system authentication, authenticate also sets the current thread's context
        // here.
        anonymousAuthentication = authenticate(token);
    }
}
