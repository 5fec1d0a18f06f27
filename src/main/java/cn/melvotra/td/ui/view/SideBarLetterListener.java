/*
 * An empty interface that declares no methods for implementers.
 */
package cn.melvotra.td.ui.view;

public interface SideBarLetterListener {


}
