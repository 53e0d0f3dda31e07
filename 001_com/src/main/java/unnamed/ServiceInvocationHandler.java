/*
 * Routes every call made on a dynamic proxy to a MethodDispatcher, passing only the Method and its
 * arguments. The proxy object itself is not passed on, and neither the stored delegate nor the
 * interface type takes part in invoke.
 */
package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

final public class ServiceInvocationHandler implements InvocationHandler
{
	/**
	 * Dispatches sent method calls to the method dispatcher.
	 */
	protected MethodDispatcher handler;
	/**
	 *  Delegate
	 */
	protected ProxyTarget delegate;
	/**
	 * Proxied interface type
	 */
	protected Class<?> interfaceType;

	public ServiceInvocationHandler(ProxyTarget delegate,  Class<?> interfaceType, MethodDispatcher handler) 
	{
		this.delegate = delegate;
		this.interfaceType = interfaceType;
		this.handler = handler;
	}

	@Override
	final public Object invoke(Object proxy, Method method, Object[]args)
	{
		// The dispatcher's result goes back to the caller unchanged. For a primitive return type
		// it must be the matching wrapper, since the proxy throws NullPointerException when null
		// is returned there.
		return handler.dispatch(method, args);
	}
}
