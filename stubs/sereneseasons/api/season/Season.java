// Stand-in for Serene Seasons' Season: the four seasons, spring first.
package sereneseasons.api.season;

public enum Season {
    SPRING,
    SUMMER,
    AUTUMN,
    WINTER
}
