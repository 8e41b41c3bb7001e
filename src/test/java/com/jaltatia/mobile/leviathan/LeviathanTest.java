/*
 * Runs the framework under Robolectric with native graphics, covering loader requests against a
 * local ApiServer, the annotation-driven DAO, local saving of activity fields, instance-state
 * restoration, field injection, image loading and the fading-row adapter. Each section declares
 * small annotated host classes and a test that drives them through the framework's entry points
 * and checks what comes back. Work that finishes asynchronously is awaited through idleUntil with
 * a described condition, or by idling the main looper. Shared state persists between tests (the
 * HttpCacheManager singleton, the local-save manager, the started server), so tests reset or use
 * separate database files where it matters.
 */
package com.jaltatia.mobile.leviathan;

import static com.rd.mbservice.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltatia.mobile.leviathan.adapter.BaseItemViewTypeAdapterAnim;
import com.jaltatia.mobile.leviathan.application.BaseApplication;
import com.jaltatia.mobile.leviathan.business.BusinessAsyncLoader;
import com.jaltatia.mobile.leviathan.database.BaseDAOHelper;
import com.jaltatia.mobile.leviathan.database.DBFactory;
import com.jaltatia.mobile.leviathan.database.IDAO;
import com.jaltatia.mobile.leviathan.database.annotation.DatabaseAutoIncrement;
import com.jaltatia.mobile.leviathan.database.annotation.DatabaseColumn;
import com.jaltatia.mobile.leviathan.database.annotation.DatabaseManyToMany;
import com.jaltatia.mobile.leviathan.database.annotation.DatabaseOneToMany;
import com.jaltatia.mobile.leviathan.database.annotation.DatabaseTable;
import com.jaltatia.mobile.leviathan.database.annotation.DatabaseUnique;
import com.jaltatia.mobile.leviathan.entity.ExceptionDetail;
import com.jaltatia.mobile.leviathan.entity.ResponseEntity;
import com.jaltatia.mobile.leviathan.entity.ResultMap;
import com.jaltatia.mobile.leviathan.enums.ProtocolCode;
import com.jaltatia.mobile.leviathan.fragment.InitFragment;
import com.jaltatia.mobile.leviathan.image.IImageManager;
import com.jaltatia.mobile.leviathan.image.IImageOptions;
import com.jaltatia.mobile.leviathan.image.ImageManagerFactory;
import com.jaltatia.mobile.leviathan.image.UILImageManagerImpl;
import com.jaltatia.mobile.leviathan.inject.InjectUtil;
import com.jaltatia.mobile.leviathan.inject.annotation.Inject;
import com.jaltatia.mobile.leviathan.inject.annotation.InjectLayout;
import com.jaltatia.mobile.leviathan.inject.annotation.InjectListener;
import com.jaltatia.mobile.leviathan.inject.annotation.InjectObject;
import com.jaltatia.mobile.leviathan.inject.annotation.InjectResource;
import com.jaltatia.mobile.leviathan.inject.annotation.InjectView;
import com.jaltatia.mobile.leviathan.localsave.ILocalSave;
import com.jaltatia.mobile.leviathan.localsave.LocalDataEntity;
import com.jaltatia.mobile.leviathan.localsave.LocalSaveFactory;
import com.jaltatia.mobile.leviathan.localsave.LocalSaveManager;
import com.jaltatia.mobile.leviathan.localsave.annotation.LocalSaveable;
import com.jaltatia.mobile.leviathan.net.HttpCacheManager;
import com.jaltatia.mobile.leviathan.net.HttpResult;
import com.jaltatia.mobile.leviathan.restoreinstance.RestorationManager;
import com.jaltatia.mobile.leviathan.restoreinstance.annotation.Restore;
import com.jaltatia.mobile.leviathan.restoreinstance.annotation.RestoreInstanceState;
import com.jaltatia.mobile.leviathan.utils.BusinessLogicUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.server.ApiServer;

/**
 * The leviathan framework's own calls: loader requests, database, local saving, instance state,
 * injection, images and the animated adapter.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeviathanTest {

    @BeforeClass
    public static void startServer() {
        // Started before any test; tests that need its URL, handlers or tokens call start() again
        // for an instance.
        ApiServer.start();
    }

    private static Context app() {
        // Robolectric's application, used for shared preferences, system services, resources and
        // database files.
        return RuntimeEnvironment.getApplication();
    }

    // ---------------------------------------------------------------- loader

    /** Builds its loader the way AddNotiTimeActivity does. */
    public static class LoaderHost extends FragmentActivity implements LoaderManager.LoaderCallbacks<Object> {
        /**
         * load() sets url and code before starting the loader because onCreateLoader reads them;
         * result stays null until onLoadFinished.
         */
        String url, code;
        Object result;

        @Override
        public Loader<Object> onCreateLoader(int id, Bundle args) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            // The request data the first test's handler reads back as begTime.
            data.put("begTime", "22:00");
            BusinessLogicUtil.ParamBuilder pb = BusinessLogicUtil.createRequestParamBuilder(code, data);
            return new BusinessAsyncLoader.Builder(this).useCache(false).setUrl(url).setParamBuilder(pb).build();
        }

        @Override
        public void onLoadFinished(Loader<Object> loader, Object data) {
            // Receives either a ResponseEntity or an ExceptionDetail, as the tests' casts show.
            result = data;
        }

        @Override
        public void onLoaderReset(Loader<Object> loader) {
        }

        Object load(String url, String code) throws Exception {
            this.url = url;
            this.code = code;
            // Clearing result first makes the wait below end on this load's answer rather than one
            // left from an earlier call on the same host.
            result = null;
            BusinessLogicUtil.startLoader(getSupportLoaderManager(), 1, null, this);
            // The loader answers asynchronously; waiting here keeps the assertions after it
            // deterministic.
            idleUntil("the loader's result", () -> result != null);
            return result;
        }
    }

    @Test
    public void loaderPostsWithTheLoggedInTokenAndHandsOnTheResponse() throws Exception {
        ApiServer server = ApiServer.start();
        final String[] seen = new String[2];
        // The handler records the header's tokenId and the data's begTime into seen, an array so
        // the lambda can write to it.
        server.on("LEVTEST01", (s, header, data) -> {
            seen[0] = header.getString("tokenId");
            seen[1] = data.getString("begTime");
            Map<String, String> reply = new HashMap<String, String>();
            reply.put("operateResult", "SUCC");
            return ApiServer.Reply.ok(reply);
        });
        String token = server.newToken();
        // where the app keeps the token after login (ConfigInfo)
        app().getSharedPreferences("cfgInfo", Context.MODE_PRIVATE).edit().putString("tokenId", token).commit();

        LoaderHost host = Robolectric.buildActivity(LoaderHost.class).setup().get();
        Object result = host.load(server.baseUrl(), "LEVTEST01");

        ResponseEntity re = (ResponseEntity) result;
        assertEquals(ProtocolCode.SUCCESS, re.header.rspCode);
        assertEquals("SUCC", re.getData(ResultMap.class).get("operateResult"));
        assertEquals(token, seen[0]);
        assertEquals("22:00", seen[1]);
    }

    @Test
    public void loaderTurnsHttpAndNetworkFailuresIntoExceptionDetail() throws Exception {
        LoaderHost host = Robolectric.buildActivity(LoaderHost.class).setup().get();
        String base = ApiServer.start().baseUrl();

        // Swapping the path makes the server answer 404; the loader reports ConnectFailed with the
        // http_not_found text.
        ExceptionDetail notFound = (ExceptionDetail) host.load(base.replace("/service/interface", "/nothing"), "X");
        assertEquals(ExceptionDetail.CodeError.ConnectFailed, notFound.codeError);
        assertEquals(app().getString(R.string.http_not_found), notFound.message);

        // Binding port 0 and closing it yields a port with nothing listening, so the connection is
        // refused and the network-unavailable message is expected.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        ExceptionDetail refused = (ExceptionDetail) host.load("http://127.0.0.1:" + port + "/service/interface", "X");
        assertEquals(ExceptionDetail.CodeError.ConnectFailed, refused.codeError);
        assertEquals(app().getString(R.string.network_unavailable_def), refused.message);
    }

    @Test
    public void cacheManagerAnswersOfflineWithTheCopyItKeptOnline() throws Exception {
        // A singleton, so the session id set here would leak into later tests; it is cleared at
        // the end.
        HttpCacheManager http = (HttpCacheManager) HttpCacheManager.getInstance();
        http.setSessionId("s1");
        String url = ApiServer.start().baseUrl();
        Map<String, String> params = new HashMap<String, String>();
        // The request body travels as a single "json" form parameter.
        params.put("json", "{\"reqHeader\":{\"reqCode\":\"LEVTEST02\"}}");
        HttpResult online = http.sendRequest(url, params, new HashMap<String, String>(), null, "POST");
        assertFalse(online.fromCache);

        // With no active network the manager treats the device as offline and answers from its
        // copy, which must match the online content.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HttpResult offline = http.sendRequest(url, params, new HashMap<String, String>(), null, "POST");
        assertTrue(offline.fromCache);
        assertEquals(online.getContent(), offline.getContent());
        // Undoes the session id on the shared singleton.
        http.setSessionId(null);
    }

    // ---------------------------------------------------------------- database

    @DatabaseTable(name = "parent")
    public static class Parent {
        /**
         * Auto-increment id: insert writes the new row id back into the object, as the test's a.id
         * checks show.
         */
        @DatabaseAutoIncrement
        @DatabaseColumn(name = "id")
        public long id;
        /**
         * Unique column: a second row with the same code is refused with -1.
         */
        @DatabaseUnique
        @DatabaseColumn(name = "code")
        public String code;
        @DatabaseColumn(name = "born")
        public Date born;
        /**
         * One-to-many list stored as Child rows; the test shows they are written and deleted with
         * their parent.
         */
        @DatabaseOneToMany(columnName = "kids", targetClass = Child.class)
        public List<Child> kids;
        /** not a column */
        public String note;
    }

    @DatabaseTable(name = "child")
    public static class Child {
        @DatabaseColumn(name = "name")
        public String name;
    }

    private static Parent parent(String code, String... kids) {
        Parent p = new Parent();
        p.code = code;
        // A fixed timestamp so the round-tripped Date can be compared with equals.
        p.born = new Date(1234567890L);
        p.note = "n";
        p.kids = new ArrayList<Child>();
        for (String k : kids) {
            Child c = new Child();
            c.name = k;
            p.kids.add(c);
        }
        return p;
    }

    @Test
    public void daoCreatesTablesAndKeepsRowsWithTheirLinkedRows() {
        // Both DAOs use t.db; creating the parent table also creates the child table, as the
        // assertion on kids shows.
        BaseDAOHelper<Parent> helper = new BaseDAOHelper<Parent>(app(), "t.db", 1, Parent.class);
        IDAO<Parent> dao = DBFactory.newDAO(helper);
        IDAO<Child> kids = DBFactory.newDAO(new BaseDAOHelper<Child>(app(), "t.db", 1, Child.class));
        assertFalse(dao.checkTableAvailable());
        dao.createTable();
        assertTrue(dao.checkTableAvailable());
        assertTrue(kids.checkTableAvailable());
        assertEquals(0, dao.queryForAll().size());

        Parent a = parent("A", "x", "y");
        // insert returns a positive row id and fills a.id.
        assertTrue(dao.insert(a) > 0);
        dao.insert(parent("B", "z"));
        // Three child rows: x and y from A, z from B.
        assertEquals(3, kids.getRecordCount());

        Parent loaded = dao.queryForAll("code = ?", new String[] { "A" }, null).get(0);
        assertEquals(a.id, loaded.id);
        assertEquals(a.born, loaded.born);
        // note carries no column annotation, so it comes back null.
        assertEquals(null, loaded.note);
        // Kids load in the order they were inserted.
        assertEquals(Arrays.asList("x", "y"), Arrays.asList(loaded.kids.get(0).name, loaded.kids.get(1).name));

        loaded.code = "C";
        // update returns the number of rows changed, here 1.
        assertEquals(1, dao.update("id = ?", new String[] { String.valueOf(a.id) }, loaded));
        assertEquals("C", dao.queryForAll("id = ?", new String[] { String.valueOf(a.id) }, null, "1").get(0).code);

        // deleting a row deletes the rows linked to it
        assertEquals(1, dao.delete("code = ?", new String[] { "C" }));
        // Only B remains, and its child z is kept.
        assertEquals(1, dao.getRecordCount());
        assertEquals("z", kids.queryForAll().get(0).name);
        // so does deleting it straight through the database
        helper.getWritableDatabase().delete("parent", null, null);
        assertEquals(0, kids.getRecordCount());

        // Drops the child table as well as the parent table.
        dao.dropAllTables();
        assertFalse(dao.checkTableAvailable());
        assertFalse(kids.checkTableAvailable());
    }

    @Test
    public void daoRefusesASecondRowWithTheSameUniqueValue() {
        // A separate file keeps rows from the other test out of the counts.
        IDAO<Parent> dao = DBFactory.newDAO(new BaseDAOHelper<Parent>(app(), "u.db", 1, Parent.class));
        dao.createTable();
        dao.insert(parent("A", "x"));
        // The unique conflict returns -1 and leaves one row.
        assertEquals(-1, dao.insert(parent("A", "y")));
        assertEquals(1, dao.getRecordCount());
        // addOrUpdateData updates the matching row instead of inserting one
        Parent p = parent("A");
        p.born = new Date(5);
        // born is changed to 5 ms so the update is visible; the count staying 1 shows no row was
        // added.
        dao.addOrUpdateData("code = ?", new String[] { "A" }, p);
        assertEquals(1, dao.getRecordCount());
        assertEquals(new Date(5), dao.queryForAll().get(0).born);
    }

    @DatabaseTable(name = "team")
    public static class Team {
        @DatabaseAutoIncrement
        @DatabaseColumn(name = "id")
        public long id;
        @DatabaseColumn(name = "name")
        public String name;
        /**
         * Many-to-many fields create a join table; the SQL below shows it is team_member_mid with
         * team_id and member_id columns.
         */
        @DatabaseManyToMany(columnName = "members", targetClass = Member.class)
        public List<Member> members;
    }

    @DatabaseTable(name = "member")
    public static class Member {
        @DatabaseAutoIncrement
        @DatabaseColumn(name = "id")
        public long id;
        @DatabaseManyToMany(columnName = "teams", targetClass = Team.class)
        public List<Team> teams;
        @DatabaseOneToMany(columnName = "kids", targetClass = Child.class)
        public List<Child> kids;
    }

    @Test
    public void daoJoinsManyToManyRowsAndDropsTheLinksWithTheirRow() {
        BaseDAOHelper<Team> helper = new BaseDAOHelper<Team>(app(), "m.db", 1, Team.class);
        IDAO<Team> teams = DBFactory.newDAO(helper);
        teams.createTable();
        Team t = new Team();
        t.name = "a";
        teams.insert(t);
        SQLiteDatabase db = helper.getWritableDatabase();
        // A link to member 7 is inserted directly, with no member row behind it.
        db.execSQL("INSERT INTO team_member_mid (team_id, member_id) VALUES (?, 7)", new Object[] { t.id });

        assertEquals(1, teams.delete("id = ?", new String[] { String.valueOf(t.id) }));
        // Deleting the team removed its rows from the join table as well.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "team_member_mid"));
    }

    // ---------------------------------------------------------------- local saving

    public static class Form extends Activity {
        @LocalSaveable
        TextView title;
        @LocalSaveable
        int count;
        @LocalSaveable
        ArrayList<String> names;
        @LocalSaveable
        List<String> tags;
        @LocalSaveable
        CheckBox agreed;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The views are made in onCreate, so they exist once setup() returns and can be saved
            // and restored.
            super.onCreate(savedInstanceState);
            title = new TextView(this);
            agreed = new CheckBox(this);
        }
    }

    @Test
    public void localSaveStoresAndRestoresAnActivitysSaveableFields() {
        // Shared manager; the "draft" key must start empty for the counts below.
        ILocalSave manager = LocalSaveFactory.getManager();
        assertEquals(0, manager.loadFromDB("draft").size());

        Form form = Robolectric.buildActivity(Form.class).setup().get();
        form.title.setText("hello");
        form.agreed.setChecked(true);
        form.count = 3;
        form.names = new ArrayList<String>(Arrays.asList("a", "b"));
        form.tags = new ArrayList<String>(Arrays.asList("t"));
        // "form" is kept as the entity's content (updated.content is compared later) and the
        // saveable fields as its data map.
        LocalDataEntity saved = manager.save2DB("draft", "form", form);
        assertEquals(1, manager.getCount());

        List<LocalDataEntity> loaded = manager.loadFromDB("draft");
        assertEquals(1, loaded.size());
        assertEquals(saved.id, loaded.get(0).id);
        Form back = Robolectric.buildActivity(Form.class).setup().get();
        // Fills back's fields from the saved map, including view state such as text and checked.
        LocalSaveManager.loadFromMap(back, loaded.get(0).<Map<String, Object>>get(), null);
        assertEquals("hello", back.title.getText().toString());
        assertEquals(3, back.count);
        assertEquals(Arrays.asList("a", "b"), back.names);
        assertEquals(Arrays.asList("t"), back.tags);
        assertTrue(back.agreed.isChecked());

        form.count = 4;
        // Rewrites both the content and the stored fields of the loaded entity.
        manager.update(loaded.get(0), "form2", form);
        LocalDataEntity updated = manager.loadFromEntity(saved).get(0);
        assertEquals("form2", updated.content);
        // The count comes back from the map as the new value 4.
        assertEquals(4, updated.<Map<String, Object>>get().get("count"));

        manager.delete(updated);
        assertEquals(0, manager.getCount());

        // saving after clear() makes the table again
        manager.clear();
        manager.save2DB("draft", "form", form);
        assertEquals(1, manager.loadFromDB("draft").size());
        manager.clear();

        // an entity without data goes through a parcel
        LocalDataEntity bare = new LocalDataEntity();
        bare.userId = "u";
        // setDataPosition(0) rewinds the parcel so the reader starts where writing began.
        Parcel parcel = Parcel.obtain();
        bare.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals("u", LocalDataEntity.CREATOR.createFromParcel(parcel).userId);
    }

    // ---------------------------------------------------------------- instance state

    @RestoreInstanceState
    public static class RowsAdapter extends BaseAdapter {
        @Restore
        public ArrayList<String> rows = new ArrayList<String>();

        public int getCount() {
            return rows.size();
        }

        public Object getItem(int position) {
            return rows.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new TextView on every call; convertView is not reused.
            TextView tv = new TextView(parent.getContext());
            tv.setText(rows.get(position));
            return tv;
        }
    }

    @RestoreInstanceState
    public static class Screen {
        @Restore
        int page;
        @Restore
        String query;
        @Restore
        TextView label;
        @Restore
        ListView list;
        /**
         * Not annotated, so restoring leaves it at its default 0.
         */
        int notRestored;

        Screen(Context c) {
            label = new TextView(c);
            list = new ListView(c);
            // The adapter is set in the constructor so the list's rows have somewhere to be
            // restored.
            list.setAdapter(new RowsAdapter());
        }
    }

    @Test
    public void restorationManagerCarriesRestoreFieldsThroughABundle() {
        Screen before = new Screen(app());
        before.page = 2;
        before.query = "q";
        before.notRestored = 9;
        before.label.setText("label");
        ((RowsAdapter) before.list.getAdapter()).rows.add("r1");
        Bundle state = new Bundle();
        // Writes every @Restore field, including view text and the adapter's rows, into the
        // bundle.
        RestorationManager.save2State(before, state);

        Screen after = new Screen(app());
        final boolean[] told = new boolean[1];
        // The callback runs during loading, which the told flag records.
        RestorationManager.loadFromState(after, state, () -> told[0] = true);
        assertEquals(2, after.page);
        assertEquals("q", after.query);
        assertEquals(0, after.notRestored);
        assertEquals("label", after.label.getText().toString());
        assertEquals(Arrays.asList("r1"), ((RowsAdapter) after.list.getAdapter()).rows);
        assertTrue(told[0]);

        // a list whose adapter is not set yet keeps the rest
        Screen bare = new Screen(app());
        // With no adapter the list's rows are skipped, and the other fields still load.
        bare.list.setAdapter(null);
        RestorationManager.save2State(bare, new Bundle());
        RestorationManager.loadFromState(bare, state, null);
        assertEquals(2, bare.page);

        // an empty list comes back empty
        Bundle empty = new Bundle();
        RestorationManager.save2State(new Screen(app()), empty);
        Screen again = new Screen(app());
        RestorationManager.loadFromState(again, empty, null);
        // Saving an empty adapter and loading it leaves the new adapter with zero rows.
        assertEquals(0, again.list.getAdapter().getCount());
    }

    // ---------------------------------------------------------------- injection

    @InjectLayout(id = R.layout.progress_dialog)
    public static class Injected extends FragmentActivity {
        /**
         * The view gets a click listener calling onContent by name, plus text and color from
         * resources.
         */
        @InjectView(id = R.id.content, onClickListener = "onContent")
        @InjectResource(textRes = R.string.server_data_error, textColorRes = android.R.color.holo_red_dark)
        TextView content;
        @InjectResource
        @Inject(res = R.string.http_not_found)
        String notFound;
        @InjectResource
        @Inject
        LoaderManager loaders;
        @InjectObject(factory = ImageManagerFactory.class, isSingleton = true)
        IImageManager images;
        /**
         * Counters for the click and long-click handlers, checked after performClick and
         * performLongClick.
         */
        int clicks, longClicks;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Injection runs after super.onCreate, so the layout, views and listeners are in place
            // when setup() returns.
            InjectUtil.inject(this);
        }

        public void onContent(View v) {
            clicks++;
        }

        @InjectListener(ids = { R.id.content }, isLongClick = true)
        public boolean onLong(View v) {
            longClicks++;
            // Returning true marks the long click handled.
            return true;
        }
    }

    @InjectLayout(id = R.layout.progress_dialog)
    public static class InjectedFragment extends InitFragment {
        @InjectView(id = R.id.content)
        TextView content;
        @InjectObject(factory = ImageManagerFactory.class, isSingleton = true)
        IImageManager images;

        @Override
        public Loader<Object> onCreateLoader(int id, Bundle args) {
            return null;
        }
    }

    public static class Tinted {
        /**
         * A plain object, not an activity: the view is set by hand and inject only applies the
         * color state list.
         */
        @InjectResource(textColorStateList = android.R.color.primary_text_dark)
        TextView label;
    }

    @Test
    public void injectFillsAnActivityAndAFragment() {
        Injected a = Robolectric.buildActivity(Injected.class).setup().get();
        // Runs anything injection posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(a.content);
        assertSame(a.content, a.findViewById(R.id.content));
        assertEquals(a.getString(R.string.server_data_error), a.content.getText().toString());
        assertEquals(a.getResources().getColor(android.R.color.holo_red_dark), a.content.getCurrentTextColor());
        assertEquals(a.getString(R.string.http_not_found), a.notFound);
        assertSame(a.getSupportLoaderManager(), a.loaders);
        assertTrue(a.images instanceof UILImageManagerImpl);
        a.content.performClick();
        a.content.performLongClick();
        assertEquals(1, a.clicks);
        assertEquals(1, a.longClicks);

        InjectedFragment f = new InjectedFragment();
        a.getSupportFragmentManager().beginTransaction().add(f, "f").commit();
        a.getSupportFragmentManager().executePendingTransactions();
        assertSame(f.getView().findViewById(R.id.content), f.content);
        // isSingleton makes the fragment and the activity get the same image manager instance.
        assertSame(a.images, f.images);

        Tinted t = new Tinted();
        t.label = new TextView(a);
        InjectUtil.inject(t);
        assertEquals(a.getResources().getColorStateList(android.R.color.primary_text_dark).getDefaultColor(),
                t.label.getTextColors().getDefaultColor());
    }

    @Test
    public void initFragmentShowsNothingOnceDetached() throws Exception {
        Injected a = Robolectric.buildActivity(Injected.class).setup().get();
        final InjectedFragment f = new InjectedFragment();
        a.getSupportFragmentManager().beginTransaction().add(f, "f").commit();
        a.getSupportFragmentManager().executePendingTransactions();
        // a loader's thread asks for a toast and a progress dialog; the fragment goes before they show
        Thread loader = new Thread(() -> {
            f.showToast("late");
            f.showProgressDialog(R.string.http_not_found);
        });
        loader.start();
        // join makes both requests happen before the fragment is removed.
        loader.join();
        a.getSupportFragmentManager().beginTransaction().remove(f).commit();
        a.getSupportFragmentManager().executePendingTransactions();
        // Runs whatever the calls queued only after removal; the null toast and dialog show
        // nothing was shown for a detached fragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    // ---------------------------------------------------------------- images

    private static String pngFile(String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        File f = new File(app().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return "file://" + f.getAbsolutePath();
    }

    private static Bitmap show(String uri, IImageOptions options) throws Exception {
        final ImageView iv = new ImageView(app());
        // The drawable before loading; waiting for a different BitmapDrawable skips anything shown
        // while loading.
        final Drawable stub = iv.getDrawable();
        ImageManagerFactory.getImageManager().load(uri, iv, options);
        idleUntil("the shown bitmap", () -> iv.getDrawable() instanceof BitmapDrawable && iv.getDrawable() != stub);
        return ((BitmapDrawable) iv.getDrawable()).getBitmap();
    }

    @Test
    public void imageManagerScalesAndCutsLoadedImages() throws Exception {
        IImageOptions circle = new IImageOptions();
        circle.setWidth(30);
        circle.setHeight(10);
        circle.setCircle(true);
        Bitmap c = show(pngFile("c.png"), circle);
        // Asked for 30x10 as a circle, the result is 10x10, the smaller side, with a transparent
        // corner and a blue center.
        assertEquals(10, c.getWidth());
        assertEquals(10, c.getHeight());
        assertEquals(0, Color.alpha(c.getPixel(0, 0)));
        assertEquals(Color.BLUE, c.getPixel(5, 5));

        // round corners win over circle and keep the size
        IImageOptions round = new IImageOptions();
        round.setRound(6);
        round.setCircle(true);
        Bitmap r = show(pngFile("r.png"), round);
        // Rounding keeps the 40 px width; the corner is cut and the middle of the top edge stays
        // blue.
        assertEquals(40, r.getWidth());
        assertEquals(0, Color.alpha(r.getPixel(0, 0)));
        assertEquals(Color.BLUE, r.getPixel(20, 0));

        // a drawable set in the options is the one shown
        ImageView empty = new ImageView(app());
        Drawable mine = new ColorDrawable(Color.RED);
        IImageOptions own = new IImageOptions();
        own.setDrawable_failRes(mine);
        // An empty URI with a fail drawable shows that exact instance straight away.
        ImageManagerFactory.getImageManager().load("", empty, own);
        assertSame(mine, empty.getDrawable());
    }

    // ---------------------------------------------------------------- animated adapter

    @InjectLayout(id = R.layout.progress_dialog)
    public static class Letters extends BaseItemViewTypeAdapterAnim<String> {
        public Letters(List<String> items) {
            super(items);
        }

        @Override
        protected void formatViewData(int position, View convertView, String item) {
            // The row is tagged with its item.
            convertView.setTag(item);
            ((TextView) convertView.findViewById(R.id.content)).setText(item);
        }
    }

    @Test
    public void removeItemDropsHiddenRowsAndFadesShownOnes() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ListView lv = new ListView(a);
        Letters adapter = new Letters(new ArrayList<String>(Arrays.asList("a", "b", "c")));
        lv.setAdapter(adapter);
        // The list is 5 px tall, so only the first row is laid out.
        lv.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(5, MeasureSpec.EXACTLY));
        lv.layout(0, 0, 200, 5);
        View rowA = lv.getChildAt(0);
        assertEquals("a", ((TextView) rowA.findViewById(R.id.content)).getText().toString());

        // "c" has no row on screen: it goes at once, and "a" after it still fades
        adapter.removeItem(lv, "c", "a");
        // "c" left at once; "a" is still listed while it fades.
        assertEquals(Arrays.asList("a", "b"), adapter.getItems());
        assertTrue(adapter.isAnimating("a"));

        // a row reused while fading ends its fade, which removes the item
        adapter.getView(0, rowA, lv);
        assertFalse(adapter.isAnimating("a"));
        // Runs the queued removal; rowA's alpha is back to 1 for reuse.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("b"), adapter.getItems());
        assertEquals(1f, rowA.getAlpha(), 0f);
    }
}
