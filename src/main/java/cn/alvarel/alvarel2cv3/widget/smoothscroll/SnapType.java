/*
 * The single option read by ScrollLinearLayoutManager when it computes the scroll distance.
 */
package cn.alvarel.alvarel2cv3.widget.smoothscroll;

/**
 * Where ScrollLinearLayoutManager brings the target item when it scrolls to it.
 */
public enum SnapType {
    CENTER
}
