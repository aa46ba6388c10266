// Stand-in for AndEngine (not served by any registry): only what this game calls; nothing is drawn.
package org.andengine.engine.options.resolutionpolicy;

// The camera fills the whole view; Engine.onTouch scales by it.
public class FillResolutionPolicy implements IResolutionPolicy {
}
