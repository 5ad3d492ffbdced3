// Stand-in data for the app's REST backend, which these machines lack: the catalogue read from
// stubs/server/catalogue.json, answered in the JSON shapes of the app's Models. Episode ids are
// series id * 100 + season * 10 + number. Media fields are paths: the app puts its own fixed media
// hosts in front of them, which are never reached here.
package com.callavio.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Catalogue {

    static class Series {
        int id;
        String slug, name, year, description, format, category = "";
        JsonArray creators, casts;
        int gallery;
        final List<List<Ep>> seasons = new ArrayList<>();
    }

    static class Ep {
        int id, season, number, minutes;
        String name;
        Series series;
    }

    final List<Series> series = new ArrayList<>();
    final Map<String, Series> bySlug = new HashMap<>();
    final Map<Integer, Series> byId = new HashMap<>();
    final Map<Integer, Ep> episodes = new HashMap<>();
    private final JsonArray categories;

    Catalogue(Path file) throws IOException {
        JsonObject root = new Gson().fromJson(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement el : root.getAsJsonArray("series")) {
            JsonObject o = el.getAsJsonObject();
            Series s = new Series();
            s.id = o.get("id").getAsInt();
            s.slug = o.get("slug").getAsString();
            s.name = o.get("name").getAsString();
            s.year = o.get("year").getAsString();
            s.description = o.get("description").getAsString();
            s.format = o.get("format").getAsString();
            s.gallery = o.get("gallery").getAsInt();
            s.creators = o.getAsJsonArray("creators");
            s.casts = new JsonArray();
            for (JsonElement c : o.getAsJsonArray("casts")) {
                JsonObject cast = new JsonObject();
                cast.add("name", c);
                s.casts.add(cast);
            }
            JsonArray seasons = o.getAsJsonArray("seasons");
            for (int i = 0; i < seasons.size(); i++) {
                List<Ep> list = new ArrayList<>();
                JsonArray eps = seasons.get(i).getAsJsonArray();
                for (int j = 0; j < eps.size(); j++) {
                    Ep e = new Ep();
                    e.series = s;
                    e.season = i + 1;
                    e.number = j + 1;
                    e.id = s.id * 100 + e.season * 10 + e.number;
                    e.name = eps.get(j).getAsJsonArray().get(0).getAsString();
                    e.minutes = eps.get(j).getAsJsonArray().get(1).getAsInt();
                    list.add(e);
                    episodes.put(e.id, e);
                }
                s.seasons.add(list);
            }
            series.add(s);
            bySlug.put(s.slug, s);
            byId.put(s.id, s);
        }
        categories = root.getAsJsonArray("categories");
        for (JsonElement c : categories) {
            for (JsonElement id : c.getAsJsonObject().getAsJsonArray("series")) {
                Series s = byId.get(id.getAsInt());
                if (s.category.isEmpty()) {
                    s.category = c.getAsJsonObject().get("name").getAsString();
                }
            }
        }
    }

    /** A series as ListItem, Series and CategoryItem read it (the fields they share). */
    JsonObject series(Series s, StubServer.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("type", "series");
        o.addProperty("name", s.name);
        o.addProperty("slug", s.slug);
        o.addProperty("description", s.description);
        o.addProperty("year", s.year);
        o.addProperty("season", s.seasons.size());
        int minutes = 0; // the whole run, which search shows for a series
        for (List<Ep> eps : s.seasons) {
            for (Ep e : eps) {
                minutes += e.minutes;
            }
        }
        o.addProperty("run_time", String.valueOf(minutes));
        o.addProperty("category_name", s.category);
        o.addProperty("thumbnail_image", "thumbs/" + s.slug + ".jpg");
        o.addProperty("poster_image", "posters/" + s.slug + ".jpg");
        o.addProperty("feaured_image", "featured/" + s.slug + ".jpg");
        o.addProperty("mobile_image", "mobile/" + s.slug + ".jpg");
        o.addProperty("image", "featured/" + s.slug + ".jpg");
        o.addProperty("is_in_my_list", u != null && u.inList(0, s.id));
        Integer last = u == null ? null : u.lastEpisode.get(s.id);
        o.add("resume_details", last == null ? null : u.progress.get(last));
        return o;
    }

    /** The Series of get-series-details: the shared fields plus creators, casts and gallery. */
    JsonObject detail(Series s, StubServer.User u) {
        JsonObject o = series(s, u);
        o.add("creators", s.creators);
        o.add("casts", s.casts);
        JsonArray gallery = new JsonArray();
        for (int i = 1; i <= s.gallery; i++) {
            JsonObject g = new JsonObject();
            g.addProperty("thumbnail", "gallery/" + s.slug + "-" + i + "-thumb.jpg");
            g.addProperty("image", "gallery/" + s.slug + "-" + i + ".jpg");
            gallery.add(g);
        }
        o.add("gallery_images", gallery);
        return o;
    }

    /** One SeriesEpisode per season. */
    JsonArray seasons(Series s, StubServer.User u) {
        JsonArray a = new JsonArray();
        for (List<Ep> eps : s.seasons) {
            JsonObject season = new JsonObject();
            season.addProperty("name", "Season " + eps.get(0).season);
            JsonArray data = new JsonArray();
            for (Ep e : eps) {
                data.add(episode(e, u));
            }
            season.add("data", data);
            a.add(season);
        }
        return a;
    }

    /** An Episode; with type and season fields it also serves as a ListItem of an episode. */
    JsonObject episode(Ep e, StubServer.User u) {
        String code = "s" + e.season + "e" + e.number;
        String path = e.series.slug + "/" + code;
        JsonObject o = new JsonObject();
        o.addProperty("id", e.id);
        o.addProperty("type", "episode");
        o.addProperty("series_id", e.series.id);
        o.addProperty("series_name", e.series.name);
        o.addProperty("series_slug", e.series.slug);
        o.addProperty("name", e.name);
        o.addProperty("slug", e.series.slug + "-" + code);
        o.addProperty("description", e.name + ": episode " + e.number + " of season " + e.season + " of " + e.series.name + ".");
        o.addProperty("episode_number", String.valueOf(e.number));
        o.addProperty("season", "Season " + e.season);
        o.addProperty("season_text", "Season " + e.season);
        o.addProperty("season_id", e.season);
        o.addProperty("run_time", String.valueOf(e.minutes));
        o.addProperty("thumbnail_image", "thumbs/" + e.series.slug + "-" + code + ".jpg");
        o.addProperty("image", "stills/" + e.series.slug + "-" + code + ".jpg");
        o.addProperty("preview_video", e.series.slug + "/preview.mp4");
        o.addProperty("video_trailer", e.series.slug + "/trailer.mp4");
        o.addProperty("video", path + "." + e.series.format);
        o.addProperty("file_name", code + "." + e.series.format);
        o.addProperty("cc_file", path + ".vtt");
        o.addProperty("srt_file", path + ".srt");
        o.addProperty("prev_start", 0);
        o.addProperty("prev_end", 0);
        o.addProperty("is_in_my_list", u != null && u.inList(1, e.id));
        JsonObject resume = u == null ? null : u.progress.get(e.id);
        o.addProperty("time", resume == null ? "0" : resume.get("time").getAsString());
        o.addProperty("is_watched", resume != null && resume.get("is_watched").getAsBoolean());
        o.add("resume_details", resume);
        return o;
    }

    /** CategoryList items, each with its category_data. */
    JsonArray categories(StubServer.User u) {
        JsonArray a = new JsonArray();
        for (JsonElement el : categories) {
            JsonObject c = el.getAsJsonObject();
            String name = c.get("name").getAsString();
            JsonObject o = new JsonObject();
            o.add("id", c.get("id"));
            o.addProperty("name", name);
            o.add("description", c.get("description"));
            o.addProperty("icon", "icons/" + name.toLowerCase() + ".png");
            o.addProperty("status", true);
            o.addProperty("Slug", name.toLowerCase());
            JsonObject data = new JsonObject();
            data.addProperty("name", name);
            JsonArray items = new JsonArray();
            for (JsonElement id : c.getAsJsonArray("series")) {
                items.add(series(byId.get(id.getAsInt()), u));
            }
            data.add("data", items);
            o.add("category_data", data);
            a.add(o);
        }
        return a;
    }

    /** Series, then episodes, whose name contains the text, ignoring case. */
    JsonArray search(String text, StubServer.User u) {
        JsonArray a = new JsonArray();
        String t = text.trim().toLowerCase();
        if (t.isEmpty()) {
            return a;
        }
        for (Series s : series) {
            if (s.name.toLowerCase().contains(t)) {
                a.add(series(s, u));
            }
        }
        for (Series s : series) {
            for (List<Ep> eps : s.seasons) {
                for (Ep e : eps) {
                    if (e.name.toLowerCase().contains(t)) {
                        a.add(episode(e, u));
                    }
                }
            }
        }
        return a;
    }

    /**
     * A new user's notifications, one of each kind the app handles (alert, series, season,
     * episode, live), picked from the catalogue by the user's id. list_id is the user's own.
     */
    List<JsonObject> notifications(StubServer.User u) {
        List<Series> multi = new ArrayList<>();
        for (Series s : series) {
            if (s.seasons.size() > 1) {
                multi.add(s);
            }
        }
        Series newest = series.get(series.size() - 1 - u.id % 3);
        Series seasoned = multi.get(u.id % multi.size());
        List<Ep> lastSeason = seasoned.seasons.get(seasoned.seasons.size() - 1);
        Ep ep = lastSeason.get(lastSeason.size() - 1);
        Series live = bySlug.get("premiere-live");

        List<JsonObject> list = new ArrayList<>();
        JsonObject alert = new JsonObject();
        alert.addProperty("type", "alert");
        alert.addProperty("name", "Welcome to Premiere! Your free trial has started.");
        list.add(alert);
        JsonObject s = series(newest, null);
        s.addProperty("name", "New series: " + newest.name);
        list.add(s);
        JsonObject season = series(seasoned, null);
        season.addProperty("type", "season");
        season.addProperty("season", "Season " + seasoned.seasons.size());
        season.addProperty("name", "Season " + seasoned.seasons.size() + " of " + seasoned.name + " is streaming now");
        list.add(season);
        JsonObject episode = episode(ep, null);
        episode.addProperty("name", "New episode of " + seasoned.name + ": " + ep.name);
        list.add(episode);
        JsonObject l = series(live, null);
        l.addProperty("type", "live");
        l.addProperty("name", live.name + ": join the next broadcast");
        list.add(l);
        for (JsonObject n : list) {
            n.addProperty("list_id", u.nextListId++);
        }
        return list;
    }
}
