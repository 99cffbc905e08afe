package com.calvilin.radserver3;

/**
 * Pluggable source of the ProxyImpl that rewrites proxied requests and responses.
 */
public interface ProxyImplFactory {
  
  /**
   * Returns an instance of the ProxyImpl.
   * @return the configured implementation
   */
  public abstract ProxyImpl createProxyImpl();
  
}
