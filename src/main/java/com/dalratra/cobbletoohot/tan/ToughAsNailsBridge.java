/*
 * Hooks a Pokémon-proximity temperature shift into Tough As Nails, using reflection for every
 * Tough As Nails and Cobblemon type. tryRegisterModifier wraps ProximityPokemonTempHandler in a
 * dynamic proxy and registers it as a player temperature modifier. On each modify call the handler
 * asks PokemonProximityCalculator for a signed step count and applies it with
 * TemperatureLevel.increment. The calculator finds Cobblemon entities in a box around the player,
 * maps each species to a level name through per-species or per-type config, sums the signed deltas
 * and clamps the total. Results are cached per player UUID in CACHE, and the public query methods
 * read the same entry the modifier uses.
 */
package com.dalratra.cobbletoohot.tan;

import com.dalratra.cobbletoohot.CobbleTooHot;
import com.dalratra.cobbletoohot.config.CobbleTooHotConfig;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.ModList;

/**
 * Optional integration with Tough As Nails.
 *
 * <p>All {@code toughasnails.*} and Cobblemon types are accessed through reflection only.
 */
public final class ToughAsNailsBridge {
    /**
     * Static-only holder; it is never instantiated.
     */
    private ToughAsNailsBridge() {
    }

    /**
     * Guards against registering twice; it is set before the reflective work starts and cleared
     * again if that work fails.
     */
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    /**
     * Holds the Cobblemon entity class once resolved, so Class.forName runs only until the first
     * successful lookup.
     */
    private static final AtomicReference<Class<?>> POKEMON_ENTITY_CLASS_CACHE =
            new AtomicReference<>(null);

    /**
     * Counts calls to the proxy's modify method; LAST_SHIFT keeps the step count from the latest
     * call, including zero.
     */
    private static final AtomicLong MODIFY_CALLS = new AtomicLong(0);
    private static final AtomicLong LAST_SHIFT = new AtomicLong(0);

    public static boolean isRegistered() {
        return REGISTERED.get();
    }

    public static long getModifyCalls() {
        return MODIFY_CALLS.get();
    }

    public static long getLastShift() {
        return LAST_SHIFT.get();
    }

    /**
     * Keyed by player UUID; each entry is replaced whenever its data is recomputed.
     */
    private static final ConcurrentHashMap<UUID, CacheEntry> CACHE = new ConcurrentHashMap<>();

    /**
     * Both guards come before the flag, so a call made while the mod is missing or disabled leaves
     * registration possible later.
     */
    public static void tryRegisterModifier() {
        if (!ModList.get().isLoaded("toughasnails")) {
            return;
        }

        // Only poke TAN when integration is enabled.
        if (!CobbleTooHotConfig.INSTANCE.enabled) {
            return;
        }

        // Only the caller that flips the flag goes on; any other caller returns at once, even
        // while the first is still registering.
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        try {
            Class<?> temperatureHelperClass = Class.forName("toughasnails.api.temperature.TemperatureHelper");
            Class<?> temperatureLevelClass = Class.forName("toughasnails.api.temperature.TemperatureLevel");
            Class<?> modifierInterface = Class.forName("toughasnails.api.temperature.IPlayerTemperatureModifier");
            Class<?> implClass = Class.forName("toughasnails.api.temperature.TemperatureHelper$Impl");

            // Hard precondition: TAN must already have set INSTANCE.
            Field instanceField = implClass.getField("INSTANCE");
            // getField finds only a public field; a null value aborts registration through the
            // catch below, which also resets the flag.
            if (instanceField.get(null) == null) {
                throw new IllegalStateException("TemperatureHelper.Impl.INSTANCE is null (TAN not initialized yet)");
            }

            // The handler receives every interface call, including toString, hashCode and equals.
            Object modifier = Proxy.newProxyInstance(
                    ToughAsNailsBridge.class.getClassLoader(),
                    new Class[]{modifierInterface},
                    new ProximityPokemonTempHandler(temperatureLevelClass)
            );

            // The method is looked up with the interface type as its parameter, so it must match
            // the registration signature exactly.
            Method registerMethod = temperatureHelperClass.getMethod("registerPlayerTemperatureModifier", modifierInterface);
            registerMethod.invoke(null, modifier);

            CobbleTooHot.LOGGER.info("Registered Tough As Nails player temperature modifier (Pokémon proximity).");
        } catch (Throwable t) {
            // Allow retry if something failed.
            REGISTERED.set(false);
            CobbleTooHot.LOGGER.error("Failed registering Tough As Nails integration (running without it).", t);
        }
    }

    /**
     * How much to shift TAN temperature given nearby Pokémon.
     *
     * Positive shift = hotter, negative shift = colder.
     */
    public static int computeNearbyPokemonShiftSteps(Player player) {
        // Returns zero when the integration is disabled, Cobblemon is absent or the call is off
        // the server thread; otherwise it may return a cached value.
        return PokemonProximityCalculator.computeDeltaSteps(player.level(), player);
    }

    public static Map<String, Integer> computeNearbyPokemonCounts(Player player) {
        return PokemonProximityCalculator.computeNearbyPokemonCounts(player.level(), player);
    }

    public static Map<String, String> computeNearbyPokemonEffectiveLevels(Player player) {
        return PokemonProximityCalculator.computeNearbyPokemonEffectiveLevels(player.level(), player);
    }

    /**
     * Implements the modifier interface reflectively, so no compile-time dependency on Tough As
     * Nails is needed.
     */
    private static final class ProximityPokemonTempHandler implements InvocationHandler {
        private final Method incrementMethod;

        private ProximityPokemonTempHandler(Class<?> temperatureLevelClass) throws NoSuchMethodException {
            // Resolved once here; if it is missing, the NoSuchMethodException is raised inside
            // tryRegisterModifier's try block and registration fails.
            this.incrementMethod = temperatureLevelClass.getMethod("increment", int.class);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Object methods are answered locally so the proxy behaves as an identity object;
            // equals is true only for the same proxy instance.
            if (method.getDeclaringClass() == Object.class) {
                return switch (method.getName()) {
                    case "toString" -> "CobbleTooHot(ProximityPokemonTempModifier)";
                    case "hashCode" -> System.identityHashCode(proxy);
                    case "equals" -> proxy == (args != null && args.length > 0 ? args[0] : null);
                    default -> null;
                };
            }

            // Any other interface method, or modify with a different arity, yields null.
            if (!"modify".equals(method.getName()) || args == null || args.length != 2) {
                return null;
            }

            // Assumes the interface passes the player first and the current level second.
            Player player = (Player) args[0];
            Object currentTemperatureLevel = args[1];

            MODIFY_CALLS.incrementAndGet();

            int deltaSteps = PokemonProximityCalculator.computeDeltaSteps(player.level(), player);
            LAST_SHIFT.set(deltaSteps);

            // Zero returns the same level object and skips the reflective call.
            if (deltaSteps == 0) {
                return currentTemperatureLevel;
            }

            // The signed step count is passed straight to increment, so a negative shift goes in
            // as a negative argument.
            return incrementMethod.invoke(currentTemperatureLevel, deltaSteps);
        }
    }

    private static final class PokemonProximityCalculator {
        private static final String POKEMON_ENTITY_CLASS = "com.cobblemon.mod.common.entity.pokemon.PokemonEntity";

        static int computeDeltaSteps(Level level, Player player) {
            return getOrCompute(level, player, CobbleTooHotConfig.INSTANCE).deltaSteps;
        }

        static Map<String, Integer> computeNearbyPokemonCounts(Level level, Player player) {
            return getOrCompute(level, player, CobbleTooHotConfig.INSTANCE).counts;
        }

        static Map<String, String> computeNearbyPokemonEffectiveLevels(Level level, Player player) {
            return getOrCompute(level, player, CobbleTooHotConfig.INSTANCE).effectiveLevels;
        }

        /**
         * Empty results returned by the guards are not stored in CACHE, so a later call recomputes
         * once the guards pass.
         */
        private static CacheEntry getOrCompute(Level level, Player player, CobbleTooHotConfig config) {
            if (!config.enabled) {
                return CacheEntry.empty();
            }

            if (!ModList.get().isLoaded("cobblemon")) {
                return CacheEntry.empty();
            }

            // Skip computing when called off the server thread.
            if (level.getServer() != null && !level.getServer().isSameThread()) {
                return CacheEntry.empty();
            }

            // Example: with interval 20 and an entry computed at tick 100, calls at ticks 100 to
            // 119 reuse it and tick 120 recomputes; zero or negative intervals act as 1, which
            // reuses only within the same tick.
            int interval = Math.max(1, config.updateIntervalTicks);
            int nowTick = player.tickCount;

            UUID id = player.getUUID();

            CacheEntry existing = CACHE.get(id);
            // A tick count below the cached one means the player entity was recreated, so recompute.
            if (existing != null && nowTick >= existing.lastComputedTick
                    && (nowTick - existing.lastComputedTick) < interval) {
                return existing;
            }

            CacheEntry fresh = computeFresh(level, player, config, nowTick);
            CACHE.put(id, fresh);
            return fresh;
        }

        private static CacheEntry computeFresh(Level level, Player player, CobbleTooHotConfig config, int nowTick) {
            // A negative radius counts as zero, which yields an entry with no counts and no shift.
            double radius = Math.max(0.0, config.radiusBlocks);
            if (radius == 0.0) {
                return new CacheEntry(nowTick, 0, Map.of(), Map.of());
            }

            int sum = 0;

            try {
                // Cobblemon Pokémon are represented as PokemonEntity. We count them by species id.
                Class<?> pokemonEntityClass = POKEMON_ENTITY_CLASS_CACHE.get();
                if (pokemonEntityClass == null) {
                    pokemonEntityClass = Class.forName(POKEMON_ENTITY_CLASS);
                    POKEMON_ENTITY_CLASS_CACHE.set(pokemonEntityClass);
                }

                // Inflating the bounding box gives a box, not a sphere, so entities near its
                // corners count too.
                AABB box = player.getBoundingBox().inflate(radius);
                // A raw Class cast is needed because the entity type is known only at runtime.
                List<Object> entities = level.getEntitiesOfClass((Class) pokemonEntityClass, box);

                // LinkedHashMap keeps species in the order they were first found.
                Map<String, Integer> counts = new LinkedHashMap<>();

                // Resolve the effective level once per species.
                Map<String, String> effectiveLevels = new HashMap<>();

                for (Object pokemonEntity : entities) {
                    String speciesId = CobblemonReflection.getSpeciesId(pokemonEntity);
                    if (speciesId == null) {
                        continue;
                    }

                    // A species is counted even when no level resolves for it; it then adds
                    // nothing to the sum.
                    counts.merge(speciesId, 1, Integer::sum);

                    // The level comes from the first entity seen for each species, so per-type
                    // results follow that entity's types.
                    if (!effectiveLevels.containsKey(speciesId)) {
                        String lvl = resolveEffectiveLevel(config, pokemonEntity, speciesId);
                        if (lvl != null) {
                            effectiveLevels.put(speciesId, lvl);
                        }
                    }
                }

                // Example: two HOT entities (+2 each) and three COLD ones (-1 each) give 2*2 +
                // 3*(-1) = 1.
                for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                    String levelName = effectiveLevels.get(entry.getKey());
                    if (levelName == null) {
                        continue;
                    }

                    int delta = tanLevelDelta(levelName);
                    if (delta == 0) {
                        continue;
                    }

                    sum += delta * entry.getValue();
                }

                // Clamp total
                int cap = Math.max(0, config.maxTotalShift);
                if (cap == 0) {
                    sum = 0;
                } else {
                    if (sum < -cap) sum = -cap;
                    if (sum > cap) sum = cap;
                }

                return new CacheEntry(nowTick, sum, counts, Map.copyOf(effectiveLevels));
            } catch (Throwable t) {
                // Never break TAN tick handling.
                return new CacheEntry(nowTick, 0, Map.of(), Map.of());
            }
        }

        /**
         * A species override wins; type overrides are consulted only when the species has none.
         */
        private static String resolveEffectiveLevel(CobbleTooHotConfig config, Object pokemonEntity, String speciesId) {
            // 1) Species override (highest priority)
            String direct = config.perPokemon.get(speciesId);
            if (direct != null) {
                return direct;
            }

            // 2) Type-based overrides
            if (config.perType == null || config.perType.isEmpty()) {
                return null;
            }

            Object pokemon = CobblemonReflection.getPokemon(pokemonEntity);
            if (pokemon == null) {
                return null;
            }

            // Type ids come back trimmed and lowercased, so perType keys must be lowercase to
            // match.
            String primary = CobblemonReflection.getTypeShowdownId(pokemon, true);
            String secondary = CobblemonReflection.getTypeShowdownId(pokemon, false);

            String pLvl = primary == null ? null : config.perType.get(primary);
            String sLvl = secondary == null ? null : config.perType.get(secondary);

            if (pLvl == null && sLvl == null) {
                return null;
            }

            if (pLvl != null && sLvl == null) {
                return pLvl;
            }
            if (pLvl == null) {
                return sLvl;
            }

            // Both present: average deltas
            int avg = (tanLevelDelta(pLvl) + tanLevelDelta(sLvl)) / 2;
            return tanDeltaToLevel(avg);
        }

        /**
         * Names are trimmed and matched case-insensitively; unknown names count as 0, like
         * NEUTRAL.
         */
        private static int tanLevelDelta(String tanLevelName) {
            if (tanLevelName == null) {
                return 0;
            }

            return switch (tanLevelName.trim().toUpperCase()) {
                case "ICY" -> -2;
                case "COLD" -> -1;
                case "NEUTRAL" -> 0;
                case "WARM" -> 1;
                case "HOT" -> 2;
                default -> 0;
            };
        }

        /**
         * Values below -2 map to ICY and above 1 to HOT; averaging two known levels only yields -2
         * to 2.
         */
        private static String tanDeltaToLevel(int delta) {
            if (delta <= -2) return "ICY";
            if (delta == -1) return "COLD";
            if (delta == 0) return "NEUTRAL";
            if (delta == 1) return "WARM";
            return "HOT";
        }

    }

    /**
     * One cached computation for one player; empty uses tick 0 and is not stored by getOrCompute.
     */
    private record CacheEntry(int lastComputedTick, int deltaSteps, Map<String, Integer> counts, Map<String, String> effectiveLevels) {
        static CacheEntry empty() {
            return new CacheEntry(0, 0, Map.of(), Map.of());
        }
    }

    private static final class CobblemonReflection {
        /**
         * Any failure along the chain returns null, so the caller skips that entity.
         */
        static String getSpeciesId(Object pokemonEntity) {
            // pokemonEntity.getPokemon().getSpecies().getResourceIdentifier()
            try {
                Method getPokemon = pokemonEntity.getClass().getMethod("getPokemon");
                Object pokemon = getPokemon.invoke(pokemonEntity);
                if (pokemon == null) {
                    return null;
                }

                Method getSpecies = pokemon.getClass().getMethod("getSpecies");
                Object species = getSpecies.invoke(pokemon);
                if (species == null) {
                    return null;
                }

                // tryCallNoArg returns null both for a missing method and for a null result, and
                // either case moves on to the next fallback.
                Object resourceLocation = tryCallNoArg(species, "getResourceIdentifier");
                if (resourceLocation == null) {
                    // Fall back to getIdentifier() or a field.
                    resourceLocation = tryCallNoArg(species, "getIdentifier");
                }
                if (resourceLocation == null) {
                    resourceLocation = tryGetField(species, "resourceIdentifier");
                }

                return resourceLocation == null ? null : resourceLocation.toString();
            } catch (Throwable t) {
                return null;
            }
        }

        static Object getPokemon(Object pokemonEntity) {
            try {
                Method getPokemon = pokemonEntity.getClass().getMethod("getPokemon");
                return getPokemon.invoke(pokemonEntity);
            } catch (Throwable t) {
                return null;
            }
        }

        static String getTypeShowdownId(Object pokemon, boolean primary) {
            if (pokemon == null) {
                return null;
            }

            // Reads getPrimaryType()/getSecondaryType() and the type's showdownId().
            try {
                // getMethod finds only public methods on the runtime class or its supertypes.
                Method m = pokemon.getClass().getMethod(primary ? "getPrimaryType" : "getSecondaryType");
                Object typeObj = m.invoke(pokemon);
                if (typeObj == null) {
                    return null;
                }

                Method showdownId = typeObj.getClass().getMethod("showdownId");
                Object id = showdownId.invoke(typeObj);
                return id == null ? null : String.valueOf(id).trim().toLowerCase();
            } catch (Throwable t) {
                return null;
            }
        }

        private static Object tryCallNoArg(Object target, String methodName) {
            try {
                Method m = target.getClass().getMethod(methodName);
                return m.invoke(target);
            } catch (Throwable t) {
                return null;
            }
        }

        private static Object tryGetField(Object target, String fieldName) {
            try {
                // getDeclaredField searches only the runtime class itself, not its superclasses;
                // any failure, including setAccessible, returns null.
                Field f = target.getClass().getDeclaredField(fieldName);
                f.setAccessible(true);
                return f.get(target);
            } catch (Throwable t) {
                return null;
            }
        }
    }
}
