/*
 * Hands each joining player to TutorialTips.maybeGiveIntroBook, which decides whether they still
 * need the intro book.
 */
package net.telritra.mobrepeller;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class TutorialJoinListener implements Listener {
    private final TutorialTips tips;
    public TutorialJoinListener(TutorialTips tips) { this.tips = tips; }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        tips.maybeGiveIntroBook(e.getPlayer());
    }
}
