// Stand-in for the app's backend, used by the tests and the start command:
// the in-memory state it serves, loaded from stubs/data.json (see Backend).
package stub;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The data file as read by Gson, plus an index of every playable content id. */
class Data {
    int version;
    List<Lang> languages = new ArrayList<>();
    List<String> avatars = new ArrayList<>();
    List<Genre> genres = new ArrayList<>();
    List<Account> accounts = new ArrayList<>();
    List<Item> items = new ArrayList<>();
    List<Channel> channels = new ArrayList<>();

    /** Items, their chapters and the live channels, by content id (built by load). */
    transient Map<Integer, Item> content = new LinkedHashMap<>();

    static class Lang { int id; String language, code; }
    static class Genre { int id; String Genero; }
    static class Notif { String title, body, image, created; boolean read; }

    static class Account {
        String email, password, pin, Name, Surname, Title;
        boolean pwdchg, ValidMail, parental_control;
        List<Integer> favourites = new ArrayList<>();
        List<Notif> notifs = new ArrayList<>();
        List<Profile> profiles = new ArrayList<>();
    }

    static class Profile {
        int id, Idioma, parental_age;
        String Nombre, Foto;
        boolean kids;
        List<Integer> list = new ArrayList<>();      // "My list": content ids
        Map<Integer, Long> resume = new HashMap<>(); // content id -> resume position, ms
    }

    static class Chapter { int content, season, chapter; String chapter_title, sinopsis, duration, pic; }

    static class Channel { int content, number, cat_orden; String name, category; boolean kids; }

    /** A movie, a series, a chapter (serie > 0) or a live channel (channel != null). */
    static class Item {
        int id, genre, age, serie;
        String Titulo, titulo_org, year, duration, rating, director, sinopsis, pic, category;
        boolean ShowInfo, kids;
        List<Chapter> chapters = new ArrayList<>();
        Integer channel;
    }

    static Data load(Path file) throws IOException {
        Data d = new Gson().fromJson(Files.readString(file, StandardCharsets.UTF_8), Data.class);
        d.content = new LinkedHashMap<>();
        for (Item it : d.items) {
            d.content.put(it.id, it);
            for (Chapter c : it.chapters) {
                Item ch = new Item();
                ch.id = c.content;
                ch.serie = it.id;
                ch.genre = it.genre;
                ch.age = it.age;
                ch.kids = it.kids;
                ch.Titulo = it.Titulo + " T" + c.season + ":E" + c.chapter + " - " + c.chapter_title;
                ch.titulo_org = it.titulo_org;
                ch.year = it.year;
                ch.duration = c.duration;
                ch.rating = it.rating;
                ch.director = it.director;
                ch.sinopsis = c.sinopsis;
                ch.pic = c.pic != null ? c.pic : it.pic;
                d.content.put(ch.id, ch);
            }
        }
        for (Channel c : d.channels) {
            Item ch = new Item();
            ch.id = c.content;
            ch.channel = c.number;
            ch.category = c.category;
            ch.kids = c.kids;
            ch.Titulo = c.name;
            ch.sinopsis = "Canal " + c.number + " en directo";
            ch.duration = "";
            ch.pic = "ch" + c.number + ".png";
            d.content.put(ch.id, ch);
        }
        return d;
    }
}
