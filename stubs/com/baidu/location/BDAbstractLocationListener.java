// Stand-in for the Baidu location SDK (com.baidu.location, not served): the location listener type the app
// registers. The stand-in locates nothing, so it calls no listener method.
package com.baidu.location;

/**
 * Lacks the library's abstract onReceiveLocation method.
 */
public abstract class BDAbstractLocationListener {
}
