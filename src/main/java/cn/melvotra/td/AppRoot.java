/*
 * Declares an empty final class in the root package, with no members.
 */
package cn.melvotra.td;

public final class AppRoot {
}
