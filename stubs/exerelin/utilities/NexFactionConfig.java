// Stand-in for another mod's per-faction config (outside mod): passed through, nothing read.
package exerelin.utilities;

public class NexFactionConfig {
}
