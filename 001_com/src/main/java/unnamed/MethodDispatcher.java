package unnamed;

import java.lang.reflect.Method;

/**
 * Receives the calls that ServiceInvocationHandler hands on.
 */
public interface MethodDispatcher {

	Object dispatch(Method method, Object[] args);
}
