// Stand-in for the player/client SDK's TCustomConfig (type only: named in signatures, no member used); no registry serves that SDK.
package com.Player.Source;

public class TCustomConfig {
}
