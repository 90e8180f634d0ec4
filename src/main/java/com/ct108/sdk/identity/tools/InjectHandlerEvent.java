package com.ct108.sdk.identity.tools;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a dialog's method as the click handler of the view whose id has this name
 * (BaseDialog.onExcuteClick dispatches to it).
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectHandlerEvent {
	/**
	 * The resource id name of the view. Runtime retention lets reflection read it.
	 */
	String name();
}
