/*
 * Implements STSAuthenticator by invoking an "authenticate" operation on a JMX MBean. The MBean is
 * found by object name on the first MBean server registered in this JVM. The name has a default
 * and can be replaced through setJmxObjectName. JMX lookup and invocation failures are logged at
 * debug level and rethrown as BadCredentialsException, so callers see them as failed credentials.
 */
package com.g1.dcg.server.security.web.sts;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.BadCredentialsException;

public class STSAuthenticatorProxy implements STSAuthenticator {

    private static final Logger logger = LoggerFactory.getLogger(STSAuthenticator.class);

    private String jmxObjectName;

    public STSAuthenticatorProxy() {
        this.jmxObjectName = "com.pb.spectrum.platform.common.security:authenticator=STSAuthenticator";
    }

    public void setJmxObjectName(final String name) {
        this.jmxObjectName = name;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Set<String>> authenticate(final String username, final String password) {
        try {
            // The signature array names two String parameters so the server selects the
            // two-argument operation; the result is cast without checking to the claim map.
            return (Map<String, Set<String>>) invoke("authenticate", new Object[] { username, password },
                    new String[] { String.class.getCanonicalName(), String.class.getCanonicalName() });
        }
        catch(InstanceNotFoundException | MalformedObjectNameException | ReflectionException | MBeanException e) {
            logger.debug("Authentication error", e);
            throw new BadCredentialsException("Authentication error");
        }
    }

    private Object invoke(final String method, final Object[] params, final String[] types) throws InstanceNotFoundException,
            MalformedObjectNameException, ReflectionException, MBeanException {
        final MBeanServer server = getMBeanServer();
        // The object name is parsed on every call, so a malformed name given to the setter only
        // fails here, as MalformedObjectNameException.
        return server.invoke(new ObjectName(jmxObjectName), method, params, types);
    }

    private MBeanServer getMBeanServer() {
        @SuppressWarnings("unchecked")
        final List<MBeanServer> servers = MBeanServerFactory.findMBeanServer(null);

        // This RuntimeException is not among the exceptions caught in authenticate, so a missing
        // server propagates to the caller instead of becoming BadCredentialsException.
        if(null == servers || servers.size() == 0) {
            throw new RuntimeException("Unable to locate an MBeanServer instance");
        }

        // findMBeanServer(null) returns every registered server; only the first one is used.
        return servers.get(0);
    }
}
