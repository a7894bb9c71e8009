/*
 * Checks how channels, their series and books, and categories with their children come back from
 * the DAO. storeSeries gives every test the same books, series and channels, stored under
 * locations 1 and 2. ids turns a result list into a comma-joined id string, so each assertion
 * compares order too.
 */
package com.bravano.vvportal.worker.dbworker;

import static com.bravano.vvportal.worker.dbworker.Fixtures.book;
import static com.bravano.vvportal.worker.dbworker.Fixtures.dao;
import static com.bravano.vvportal.worker.dbworker.Fixtures.login;
import static org.junit.Assert.assertEquals;

import com.bravano.vvportal.entity.Category;
import com.bravano.vvportal.entity.CategoryChild;
import com.bravano.vvportal.entity.MyBook;
import com.bravano.vvportal.entity.MyChannel;
import com.bravano.vvportal.entity.MySeries;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ChannelAndCategoryTest {

    /**
     * series stays null so that the DAO's readers must fill it; covers becomes
     * seriesChannelCovers.
     */
    private static MyChannel channel(int id, int order, String seriesId, int location, String... covers) {
        return new MyChannel(id, "channel" + id, 1, order, seriesId, location, null, new ArrayList<>(Arrays.asList(covers)));
    }

    /**
     * For example, channels 2 and 1 give "2,1".
     */
    private static <T> String ids(List<T> items, ToIntFunction<T> id) {
        return items.stream().map(item -> String.valueOf(id.applyAsInt(item))).collect(Collectors.joining(","));
    }

    /** Books 1 to 10, of which 3 and 9 have book_valid 2; series 20 lists all ten, series 21 two. */
    @Before
    public void storeSeries() throws Exception {
        ArrayList<MyBook> books = new ArrayList<>();
        for (int id = 1; id <= 10; id++)
            books.add(book(id, id == 3 || id == 9 ? 2 : 1));
        dao.putBookList(books);
        dao.putSeriesList(new ArrayList<>(Arrays.asList(
                new MySeries(20, "s20", 1, "intro", "cover", "10,9,8,7,6,5,4,3,2,1", 1, 1, 1, 2, "mark", "url", "c20", null, "t20"),
                new MySeries(21, "s21", 1, "intro", "cover", "2,1", 1, 1, 1, 2, "mark", "url", "c21", null, "t21"))));
        // Channels 1 and 2 are stored with 1 as the second argument, and getRecData returns them.
        dao.putChannelList(new ArrayList<>(Arrays.asList(channel(1, 2, "21,20", 1, "a", "b"), channel(2, 1, "20", 1))), 1);
        // Channel 3 is stored with 2, and getDisChannels returns it.
        dao.putChannelList(new ArrayList<>(Arrays.asList(channel(3, 1, "21", 2))), 2);
    }

    @Test
    public void recommendAndDiscoverChannelsInTheirOrder() throws Exception {
        login(5, 1);
        // An empty list leaves the location-1 channels that storeSeries put.
        dao.putChannelList(new ArrayList<MyChannel>(), 1);

        ArrayList<MyChannel> rec = dao.getRecData();
        // Channel 2 has order 1 and channel 1 has order 2, hence "2,1".
        assertEquals("2,1", ids(rec, c -> c.id));
        MyChannel first = rec.get(1);
        assertEquals("21,20", ids(first.series, c -> c.id));
        assertEquals(Arrays.asList("a", "b"), first.seriesChannelCovers);
        // Series 21's books follow its id list "2,1".
        assertEquals("2,1", ids(first.series.get(0).books, c -> c.id));
        // From "10,9,...,1" only ten down to three come back, that is eight books.
        assertEquals("10,9,8,7,6,5,4,3", ids(first.series.get(1).books, c -> c.id));

        ArrayList<MyChannel> dis = dao.getDisChannels();
        assertEquals("3", ids(dis, c -> c.id));
        assertEquals("21", ids(dis.get(0).series, c -> c.id));
    }

    @Test
    public void aPreviewMemberSeesOnlyValidBooks() throws Exception {
        login(5, 2);
        // After login(5, 2) only 9 and 3 remain, the two books that storeSeries gave book_valid 2.
        assertEquals("9,3", ids(dao.getRecData().get(0).series.get(0).books, c -> c.id));
    }

    @Test
    public void categoriesWithTheirChildren() throws Exception {
        dao.putIndexList(new ArrayList<>(Arrays.asList(
                new Category(1, "novel", 5, null, 2, 5),
                new Category(2, "comic", 0, null, 1, 0),
                new Category(3, "empty", 0, null, 3, 0))));
        // Children are built with parentId 0 and stored under parent 2.
        dao.putIndexChildList(new ArrayList<>(Arrays.asList(new CategoryChild(11, 0, "manga", 2, 2, 2), new CategoryChild(12, 0, "strip", 1, 1, 1))), 2);
        // Storing child 11 again replaces its name rather than adding a second row.
        dao.putIndexChildList(new ArrayList<>(Arrays.asList(new CategoryChild(11, 0, "manga2", 2, 2, 2))), 2);

        ArrayList<Category> categories = dao.getCategories();
        // Category 3, with count 0 and no children, is left out.
        assertEquals(2, categories.size());
        assertEquals("comic", categories.get(0).name);
        // Child 12 has order 1, so it comes before child 11.
        assertEquals(12, categories.get(0).childList.get(0).id);
        assertEquals("manga2", categories.get(0).childList.get(1).name);
        assertEquals(2, categories.get(0).childList.get(1).parentId);
        assertEquals("novel", categories.get(1).name);
    }

    @Test
    public void whetherUpdateCategoryFallsThroughToTheChildren() throws Exception {
        dao.putIndexList(new ArrayList<>(Arrays.asList(new Category(1, "novel", 5, null, 1, 5), new Category(3, "empty", 0, null, 2, 0))));
        dao.putIndexChildList(new ArrayList<>(Arrays.asList(new CategoryChild(11, 0, "manga", 2, 1, 2))), 1);

        login(5, 1);
        // Logged in as (5, 1), this sets openCount to 7 for category 1 and leaves its count at 5.
        dao.whetherUpdateCategory(1, 7);
        // No category has id 11, so the update reaches child 11 instead.
        dao.whetherUpdateCategory(11, 4);
        login(5, 2);
        // Logged in as (5, 2), this sets count rather than openCount, so category 3 now has count
        // 9 and is listed.
        dao.whetherUpdateCategory(3, 9);

        ArrayList<Category> categories = dao.getCategories();
        assertEquals(7, categories.get(0).openCount);
        assertEquals(5, categories.get(0).count);
        assertEquals(4, categories.get(0).childList.get(0).openCount);
        assertEquals(9, categories.get(1).count);
    }
}
