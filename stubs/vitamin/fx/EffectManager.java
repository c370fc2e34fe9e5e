package vitamin.fx;

/** Stand-in for vitamin's effect manager: the sketch only declares a field of this type. */
public class EffectManager {
}
