// Stand-in: com.fs.starfarer.api.campaign.listeners.ListenerManagerAPI
package com.fs.starfarer.api.campaign.listeners;

public class ListenerManagerAPI {
}
