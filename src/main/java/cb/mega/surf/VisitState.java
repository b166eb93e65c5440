/*
 * Progress of a node in a nearest search: untouched, one child visited, or both.
 */
package cb.mega.surf;

enum VisitState {
	NONE, LEFTVISITED, RIGHTVISITED, ALLVISITED;
}
