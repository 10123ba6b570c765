package com.g1.dcg.server.security;

import java.util.Collection;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.DeclareParents;
import org.aspectj.lang.annotation.DeclarePrecedence;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * <p>Apply spectrum authentication, when a runnable or callable annotated with SecuredRunnable is run.</p>
 * <p/>
 * The logged in user's {@link org.springframework.security.core.Authentication} object is assigned to
 * the runnable, when a runnable is submitted to an executor, and later on in the other thread, the authentication
 * is copied to the authentication holder.
 * <p/>
 * The AOP setup has some declare parents, which adds the interface to types annotated by SecuredRunnable,
 * and declares this aspect's precedence over all other aspects.
 */
@Aspect
@DeclarePrecedence("com.g1.dcg.server.security.SecuredRunnableAnnotationAspect, *")
public class SecuredRunnableAnnotationAspect
{

    /**
     * Introduce the interface to types, which are annotated with SecuredRunnable.
     * */
    @DeclareParents(value = "@com.pb.spectrum.api.security.SecuredRunnable java.lang.Object+", defaultImpl = SecuredRunnableWithCredentialsImpl.class)
    private SecuredRunnableWithCredentials implementedInterface;

    /**
     * Default implementation of the {@link SecuredRunnableWithCredentials} applied automatically.
     * */
    public static class SecuredRunnableWithCredentialsImpl implements SecuredRunnableWithCredentials
    {

        /**
         * Each annotated type gets its own copy of this field through the introduction, so every
         * task instance carries its own authentication: set on the submitting thread, read on the
         * worker thread.
         */
        private Authentication authentication;

        @Override
        public Authentication getSpectrum_Authentication()
        {
            return authentication;
        }

        @Override
        public void setSpectrum_Authentication(Authentication auth)
        {
            this.authentication = auth;
        }
    }

    /**
     * Interface, which is implemented automatically using AOP.
     * */
    public interface SecuredRunnableWithCredentials
    {

        /**
         * Getter for authentication.
         *
         * @return the auth
         */
        Authentication getSpectrum_Authentication();

        /**
         * Setter for authentication.
         *
         * sets the authentication to use, when the runnable was supposed to run.
         *
         * @param auth the authentication
         */
        void setSpectrum_Authentication(Authentication auth);
    }

    /**
     * Perform an executor service submit.
     * */
    @Pointcut("call(* java.util.concurrent.ExecutorService+.submit(Object+)) && args(runnable)")
    public void executorServiceSubmit(Object runnable)
    {
    }

    /**
     * Perform an executor service execute.
     * */
    @Pointcut("call(* java.util.concurrent.ExecutorService+.execute(Object+)) && args(runnable)")
    public void executorServiceExecute(Object runnable)
    {
    }

    /**
     * Cover a call to executorService.invokeAll.
     * */
    @Pointcut("call(* java.util.concurrent.ExecutorService+.invokeAll(java.util.Collection)) && args(runnables)")
    public void executorServiceInvokeAll(Collection runnables)
    {
    }

    /**
     * Pointcut for running a runnable.
     * */
    @Pointcut("execution(void (@com.pb.spectrum.api.security.SecuredRunnable java.lang.Runnable+).run())")
    public void authenticateRunnable()
    {
    }

    /**
     * Pointcut to run a callable.
     * */
    @Pointcut("execution(* (@com.pb.spectrum.api.security.SecuredRunnable java.util.concurrent.Callable+).call())")
    public void authenticateCallable()
    {
    }

    /**
     * Before an executor service submit, assign the current authentication.
     * */
    @Before("executorServiceSubmit(runnable) ||  executorServiceExecute(runnable)")
    public void beforeExecutorServiceSubmit(Object runnable)
    {

        // Only a thread that has an authentication stamps the task. A task submitted without one
        // keeps whatever authentication it already holds, which may be null.
        Authentication authentication = SecurityHelper.getAuthentication();
        if (authentication != null)
        {

            initializeRunnable(authentication, runnable);
        }
    }

    /**
     * before invoking on executorService, apply authentication, if logged in.
     *
     * @param runnables
     */
    @Before("executorServiceInvokeAll(runnables)")
    public void beforeExecutorServiceInvokeAll(Collection runnables)
    {
        Authentication authentication = SecurityHelper.getAuthentication();

        if (authentication != null)
        {
            // Every element is checked on its own, and elements that are not annotated are passed
            // on untouched.
            for (Object runnable : runnables)
            {
                initializeRunnable(authentication, runnable);
            }
        }
    }

    /**
     * Wraps run() and call() of annotated tasks on the worker thread. The cast of jp.getThis()
     * holds because every annotated type receives the interface through the parent declaration.
     */
    @Around("authenticateRunnable() || authenticateCallable()")
    public Object authenticateRunnable(ProceedingJoinPoint jp) throws Throwable
    {
        boolean performedLogin = false;
        Authentication previous = SecurityContextHolder.getContext().getAuthentication();
        try
        {
            SecuredRunnableWithCredentials srwc = (SecuredRunnableWithCredentials) jp.getThis();
            Authentication auth = srwc.getSpectrum_Authentication();
            // With no stored authentication, the task runs with whatever the worker thread's
            // context already holds.
            if (auth != null)
            {
                SecurityContextHolder.getContext().setAuthentication(auth);
                performedLogin = true;
            }

            // run the runnable or the callable.
            return jp.proceed();
        }
        finally
        {
            ((SecuredRunnableWithCredentials) jp.getThis()).setSpectrum_Authentication(null);
            // The stored authentication is cleared on every exit, including an exception, so a
            // resubmitted instance does not reuse it. The context is restored only when this advice
            // set it, which puts back an existing authentication on the running thread.
            if (performedLogin)
            {
                SecurityContextHolder.getContext().setAuthentication(previous);
            }
        }
    }

    /**
     * If the runnable is secured, then assign the user credentials.
     *
     * @param authentication
     * @param runnable
     */
    private void initializeRunnable(Authentication authentication, Object runnable)
    {

        // Objects of types without the annotation lack the interface and are skipped, so plain
        // tasks pass through unchanged.
        if (isSecured(runnable))
        {
            ((SecuredRunnableWithCredentials) runnable).setSpectrum_Authentication(authentication);
        }
    }

    /**
     * Tell if the class implements the securedrunnable with credentials.
     *
     * @param runnable the runnable
     * @return true, if is secured
     */
    private boolean isSecured(Object runnable)
    {

        return runnable instanceof SecuredRunnableWithCredentials;
    }
}
