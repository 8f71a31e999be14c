/*
 * Empty deprecated marker interface with no members.
 */
package app.download;

@Deprecated
public interface LegacyTag {

}
