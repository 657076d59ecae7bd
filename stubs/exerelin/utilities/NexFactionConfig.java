// Stand-in: exerelin.utilities.NexFactionConfig
package exerelin.utilities;

public class NexFactionConfig {
}
