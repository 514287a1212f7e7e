/*
 * Runs Leaderboards against a Parse server under Robolectric and checks three things for each
 * request: the engine callback it ends in, that callback's arguments, and the rows it leaves
 * behind. Each test seeds its own randomly named class with five rows, and Parse is initialized
 * only on the first seed. call starts a request, idles the main looper until EngineRecorder holds
 * a call, and returns that call's arguments for the helpers and asserts to compare.
 */
package melratec.rusdk.ruleaderboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import engine.EngineRecorder;

import java.util.*;

import melratec.app.game.rushrally2.RushRally2Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardsTest {
    /**
     * Static so it outlives the new instance JUnit builds for each test; initializeParse therefore
     * runs on the first seed only.
     */
    private static boolean parseUp;
    private String table;
    private Leaderboards lb;

    @Before
    public void seed() throws Exception {
        Activity game = Robolectric.buildActivity(RushRally2Activity.class).create().get();
        if (!parseUp)
            Leaderboards.initializeParse(game, "rushrally2", "rushrally2-client", "http://127.0.0.1:1337/parse/");
        parseUp = true;
        // A fresh class per test keeps each test's rows out of the other tests' queries; the
        // hyphens are stripped so the name holds only letters and digits.
        table = "Lb" + UUID.randomUUID().toString().replace("-", "");
        lb = new Leaderboards(table);
        // Seed data: Ann has every column plus a best attachment, Bob lacks car, Cy has best only,
        // g2 has neither name nor best, and Di is the only Amazon row.
        row("facebookId", "f9", "name", "Ann", "best", 12.5, "laps", 3, "car", "red", "best_a", new ParseFile("best", new byte[] {1, 2, 3}));
        row("facebookId", "f1", "name", "Bob", "best", 9, "laps", 5);
        row("googleId", "g1", "name", "Cy", "best", 20);
        row("googleId", "g2", "laps", 1);
        row("amazonId", "a1", "name", "Di", "best", 1);
    }

    /**
     * Takes alternating column names and values; save is synchronous, so each row exists before
     * the request under test starts.
     */
    private void row(Object... kv) throws Exception {
        ParseObject o = new ParseObject(table);
        for (int i = 0; i < kv.length; i += 2)
            o.put((String) kv[i], kv[i + 1]);
        o.save();
    }

    private static Object[] call(String name, Runnable job) throws Exception {
        EngineRecorder.clear();
        job.run();
        // Answers arrive through posted work, so the paused main looper is idled every 5 ms until
        // a call is recorded or 20 seconds pass; if none is recorded, get(0) below throws and the
        // test errors.
        for (long end = System.currentTimeMillis() + 20000; EngineRecorder.calls().isEmpty() && System.currentTimeMillis() < end; Thread.sleep(5))
            shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Leaderboards." + name, EngineRecorder.calls().get(0).name);
        return EngineRecorder.calls().get(0).args;
    }

    private static LeaderboardAttachment att(int b) {
        LeaderboardAttachment a = new LeaderboardAttachment();
        a.data = new byte[] {(byte) b};
        return a;
    }

    private static String ids(Object scoreIds) {
        List<String> s = new ArrayList<>();
        for (LeaderboardScoreId id : (LeaderboardScoreId[]) scoreIds)
            s.add(id.id);
        Collections.sort(s);
        return s.toString();
    }

    private static String who(Object users) {
        String s = "";
        for (LeaderboardUserData u : (LeaderboardUserData[]) users)
            s += u.name + "/" + u.userIdType + "/" + u.userId + " ";
        return s;
    }

    /**
     * Exactly one row per id is required, so a second save for the same user must update that row
     * rather than add another.
     */
    private ParseObject stored(String column, String id) throws Exception {
        List<ParseObject> rows = ParseQuery.getQuery(table).whereEqualTo(column, id).find();
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    @Test
    public void setScoresAddsANewUserThenRenamesHim() throws Exception {
        Object[] a = call("onLeaderboardSetScoresSuccess", () -> lb.setLeaderboardScores("Eve", "Facebook", "f3", new LeaderboardScore[] {
                new LeaderboardScore("best", 7.5f, att(4)), new LeaderboardScore("laps", 2, null), new LeaderboardScore("car", "blue", null)}));
        // The reported ids are the three written scores, sorted; 7.5f reads back as 7.5, and the
        // attachment goes to the score's column name plus _a.
        assertEquals(Arrays.asList("Facebook", "f3", "[best, car, laps]"), Arrays.asList(a[0], a[1], ids(a[2])));
        ParseObject r = stored("facebookId", "f3");
        assertEquals("Eve 7.5 2 blue", r.get("name") + " " + r.get("best") + " " + r.get("laps") + " " + r.get("car"));
        assertArrayEquals(new byte[] {4}, r.getParseFile("best_a").getData());

        a = call("onLeaderboardSetScoresSuccess", () -> lb.setLeaderboardScores("Evie", "Facebook", "f3", new LeaderboardScore[] {new LeaderboardScore("laps", 4, null)}));
        assertEquals("[laps]", ids(a[2]));
        r = stored("facebookId", "f3");
        assertEquals("Evie 7.5 4", r.get("name") + " " + r.get("best") + " " + r.get("laps"));
    }

    @Test
    public void getAttachmentOfAUserAndOfOneWithout() throws Exception {
        // A row holding only an attachment column is still enough for a success.
        row("facebookId", "9", "best_a", new ParseFile("best", new byte[] {5}));
        Object[] a = call("onLeaderboardGetAttachmentSuccess", () -> lb.getLeaderboardAttachment("Facebook", "9", "best"));
        assertEquals(Arrays.asList("Facebook", "9", "best"), Arrays.asList(a).subList(0, 3));
        assertArrayEquals(new byte[] {5}, ((LeaderboardAttachment) a[3]).data);
        // Bob (f1) has no best_a, so this request fails and reports just the three request
        // arguments.
        a = call("onLeaderboardGetAttachmentFailure", () -> lb.getLeaderboardAttachment("Facebook", "f1", "best"));
        assertEquals(Arrays.asList("Facebook", "f1", "best"), Arrays.asList(a));
    }

    @Test
    public void getScoresOfKnownUsersWithMissingColumnsLeftNull() throws Exception {
        LeaderboardScoreId[] cols = {new LeaderboardScoreId("best", 0), new LeaderboardScoreId("laps", 1), new LeaderboardScoreId("car", 2)};
        // zz matches no row and is simply left out; the two users that come back are sorted by
        // name, so the test does not depend on reply order.
        Object[] a = call("onLeaderboardGetScoresSuccess", () -> lb.getLeaderboardScores("Facebook", new String[] {"f9", "f1", "zz"}, cols));
        LeaderboardUserData[] u = (LeaderboardUserData[]) a[1];
        Arrays.sort(u, Comparator.comparing(x -> x.name));
        assertEquals("Facebook Ann/Facebook/f9 Bob/Facebook/f1 ", a[0] + " " + who(u));
        LeaderboardScore[] s = u[0].leaderboardScores;
        assertEquals("12.5 3 red", s[0].floatValue + " " + s[1].integerValue + " " + s[2].stringValue);
        assertSame(cols[2], s[2].scoreId);
        s = u[1].leaderboardScores;
        // Bob's int best 9 reads back as 9.0, and his missing car leaves null in the third slot
        // instead of shortening the array.
        assertEquals("9.0 5 null", s[0].floatValue + " " + s[1].integerValue + " " + s[2]);
    }

    @Test
    public void rankingCountsEveryLowerScore() throws Exception {
        // The seeded best values are 12.5, 9, 20 and 1; the three that are not above 12.5 (12.5, 9
        // and 1) account for the expected rank 3.
        Object[] a = call("onLeaderboardGetScoreRankingSuccess", () -> lb.getScoreRanking("Facebook", "f9", "best", 12.5f));
        assertEquals(Arrays.asList("Facebook", "f9", "best", 3), Arrays.asList(a));
    }

    @Test
    public void scoresForLeaderboardOverTwoIdTypesBothWays() throws Exception {
        String[] types = {"Facebook", "Google"};
        LeaderboardScoreId[] cols = {new LeaderboardScoreId("best", 0), new LeaderboardScoreId("laps", 1)};
        // The rows of these two types that have a best value are g1 at 20, f9 at 12.5 and f1 at 9;
        // g2 has none. The expectations fit ordering them by best, skipping one and taking two:
        // ascending with true gives Ann then Cy, and descending with false gives Ann then Bob.
        Object[] a = call("onLeaderboardGetScoresForLeaderboardSuccess", () -> lb.getScoresForLeaderboard(types, cols, 2, 1, true));
        assertEquals("Ann/Facebook/f9 Cy/Google/g1 ", who(a[0]));
        LeaderboardScore[] cy = ((LeaderboardUserData[]) a[0])[1].leaderboardScores;
        assertEquals("20.0 null", cy[0].floatValue + " " + cy[1]);
        a = call("onLeaderboardGetScoresForLeaderboardSuccess", () -> lb.getScoresForLeaderboard(types, cols, 2, 1, false));
        assertEquals("Ann/Facebook/f9 Bob/Facebook/f1 ", who(a[0]));
    }

    @Test
    public void rowIsSavedOnceAfterEveryUploadReported() throws Exception {
        // The score whose id holds $ appears neither in the reported ids nor in the row; car's
        // attachment still reaches car_a, and the row is found exactly once.
        Object[] a = call("onLeaderboardSetScoresSuccess", () -> lb.setLeaderboardScores("Fay", "Google", "g3", new LeaderboardScore[] {
                new LeaderboardScore("top", 3f, att(7)), new LeaderboardScore("x$", 2f, att(8)), new LeaderboardScore("car", "red", att(9)), new LeaderboardScore("laps", 1, null)}));
        assertEquals("[car, laps, top]", ids(a[2]));
        ParseObject r = stored("googleId", "g3");
        assertArrayEquals(new byte[] {9}, r.getParseFile("car_a").getData());
        assertEquals("Fay 3 red true false", r.get("name") + " " + r.get("top") + " " + r.get("car") + " " + r.has("top_a") + " " + r.has("x$"));
    }

    @Test
    public void failedQueriesReachTheFailureNatives() throws Exception {
        LeaderboardScoreId[] bad = {new LeaderboardScoreId("a-b", 0)};
        // Every request here uses the hyphenated a-b as its id type, column or score id, and each
        // request must end in its matching failure native.
        call("onLeaderboardSetScoresFailure", () -> lb.setLeaderboardScores("X", "a-b", "u", new LeaderboardScore[] {new LeaderboardScore("laps", 1, null)}));
        call("onLeaderboardGetAttachmentFailure", () -> lb.getLeaderboardAttachment("a-b", "u", "best"));
        call("onLeaderboardGetScoresFailure", () -> lb.getLeaderboardScores("a-b", new String[] {"u"}, bad));
        call("onLeaderboardGetScoreRankingFailure", () -> lb.getScoreRanking("Facebook", "f1", "a-b", 1f));
        call("onLeaderboardGetScoresForLeaderboardFailure", () -> lb.getScoresForLeaderboard(new String[] {"Facebook"}, bad, 9, 0, true));
    }
}
