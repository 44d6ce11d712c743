/*
 * Empty final class: it declares no fields, methods or constructors.
 */
package com.tordabex.oni;

public final class OniApplication_ComponentTreeDeps {
}
