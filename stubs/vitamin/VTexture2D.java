package vitamin;

/** Stand-in for vitamin's 2D texture: the sketch only declares fields of this type. */
public class VTexture2D {
}
