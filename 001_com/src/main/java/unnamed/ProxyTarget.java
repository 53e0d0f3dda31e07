package unnamed;

/**
 * The object behind a ServiceInvocationHandler proxy.
 */
public interface ProxyTarget {
}
