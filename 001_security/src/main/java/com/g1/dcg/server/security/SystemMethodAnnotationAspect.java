package com.g1.dcg.server.security;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.DeclarePrecedence;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.context.SmartLifecycle;
import org.springframework.security.core.Authentication;

/**
 * The SystemMethodAnnotationAspect class.
 *
 * <p>
 * This aspect handles execution of a secured method as system.
 * </p>
 */
@Aspect
@DeclarePrecedence("com.g1.dcg.server.security.SystemMethodAnnotationAspect, *")
public class SystemMethodAnnotationAspect implements SmartLifecycle
{

    private SecurityHelper securityHelper;
    private boolean started;

    /**
     * <p/>
     *
     * @param securityHelper
     */
    public void setSecurityHelper(SecurityHelper securityHelper)
    {

        this.securityHelper = securityHelper;
    }

    /**
     * Executes the annotated method as the system user and restores the previous authentication afterwards.
     *
     * @throws Throwable
     */
    @Around("executionOfSystemMethod()")
    public Object executionOfSystemMethod(ProceedingJoinPoint jp) throws Throwable
    {
        // get the current authentication and login as system.
        Authentication current = securityHelper.loginAsSystem();

        // The previous authentication was captured by loginAsSystem before the switch. It is
        // restored after the method, even when the method throws.
        try
        {
            // perform the method.
            return jp.proceed();
        }
        finally
        {
            // logout of the system user and re-login the original user.
            securityHelper.logout();

            // A null previous authentication leaves the thread with an empty context after logout.
            if (current != null)
            {
                securityHelper.relogin(current);
            }
        }
    }

    /**
     * Pointcut for the SystemMethod annotation.
     */
    @Pointcut("execution(* *(..)) && @annotation(com.pb.spectrum.api.security.SystemMethod)")
    public void executionOfSystemMethod()
    {
    }

    @Override
    public void start()
    {
        // start fails fast when no SecurityHelper was injected.
        if (securityHelper == null)
        {
            throw new IllegalArgumentException("securityHelper required");
        }

        started = true;
    }

    @Override
    public void stop()
    {
        started = false;
    }

    @Override
    public boolean isRunning()
    {
        return started;
    }

    @Override
    public int getPhase()
    {
        return 1;
    }

    @Override
    public boolean isAutoStartup()
    {
        // Auto startup is off, so the container does not start this bean on refresh and it must be
        // started explicitly.
        return false;
    }

    @Override
    public void stop(Runnable callback)
    {
        stop();
        // The callback must run so the container's shutdown can continue.
        callback.run();
    }
}
