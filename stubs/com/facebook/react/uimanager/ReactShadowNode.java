// Stand-in for React Native's ReactShadowNode (host framework, see README): only a type parameter
// of ViewManager here; this host runs no layout.
package com.facebook.react.uimanager;

public interface ReactShadowNode<T extends ReactShadowNode> {}
