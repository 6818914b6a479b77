// Stand-in for the map engine's MapText (com.zalmevex.mapview.cobject): a text label on the map.
// SearchItem only holds one, so no member is used yet.
package com.zalmevex.mapview.cobject;

public class MapText {
}
