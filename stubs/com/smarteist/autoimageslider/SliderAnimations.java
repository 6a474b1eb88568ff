// Stand-in for com.smarteist.autoimageslider.SliderAnimations (smarteist Android Image Slider, not
// served): the page change animations SliderView can play.
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
