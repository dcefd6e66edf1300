// Stand-in for the esafirm image picker's return modes (not on Maven Central): the system picker always returns at once.
package com.esafirm.imagepicker.features;

public enum ReturnMode {
    ALL
}
