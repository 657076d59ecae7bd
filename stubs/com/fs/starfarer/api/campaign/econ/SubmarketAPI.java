// Stand-in for the game's submarket (host API): a part of a market with its own cargo.
package com.fs.starfarer.api.campaign.econ;

import com.fs.starfarer.api.campaign.CargoAPI;

public class SubmarketAPI {
    private final CargoAPI cargo = new CargoAPI();

    public SubmarketAPI(String specId) {}

    public CargoAPI getCargo() { return cargo; }
}
