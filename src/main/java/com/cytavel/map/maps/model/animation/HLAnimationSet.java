/*
 * Animation that groups several HLAnimations. applyEnd applies the end state of each child in the
 * order the children were added, so when two children set the same property the later one wins,
 * e.g. alpha to 0.5 and then alpha to 1 leaves 1.
 */
package com.cytavel.map.maps.model.animation;

import com.cytavel.map.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Several marker animations that run together.
 */
public class HLAnimationSet extends HLAnimation {

    private final List<HLAnimation> animations = new ArrayList<>();

    public HLAnimationSet() {
        super();
    }

    public HLAnimationSet(boolean shareInterpolator) {
        super();
    }

    public void addAnimation(HLAnimation animation) {
        // Null children are dropped, so applyEnd can call each one without a check.
        if (animation != null) animations.add(animation);
    }

    public List<HLAnimation> getAnimations() {
        return animations;
    }

    @Override
    public void applyEnd(Marker marker) {
        for (HLAnimation animation : animations) {
            animation.applyEnd(marker);
        }
    }
}
