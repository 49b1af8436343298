/*
 * Declares an empty final class in this package, with no fields or methods.
 */
package com.alvivel.stage1;

public final /* synthetic */ class ContentActivity$ContentAsync$$ExternalSyntheticApiModelOutline0 {
}
