/*
 * Empty marker interface; it declares no members to implement.
 */
package app.recommend;

public interface RecommendMarker {
}
