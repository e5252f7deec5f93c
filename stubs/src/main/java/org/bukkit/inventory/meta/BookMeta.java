// Stand-in for the Bukkit server API (not the real server), written from MobRepeller's calls.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

public class BookMeta extends ItemMeta {
    private String title, author;
    private List<String> pages = new ArrayList<>();

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public void setAuthor(String author) { this.author = author; }
    public List<String> getPages() { return pages; }
    public void setPages(List<String> pages) { this.pages = new ArrayList<>(pages); }

    @Override public String toString() { return "\"" + title + "\" by " + author + ", " + pages.size() + " pages"; }
}
