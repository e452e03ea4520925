/*
 * Runs the phone interface: a horizontal category strip above a vertical channel list, plus a
 * search box. A single fetch fills allChannels, and from it the ordered category names. The
 * category adapter is given showChannels as its callback, and search filters allChannels by
 * substring. Until a fetch succeeds, both lists are empty and nothing is shown. Two header buttons
 * open the mobile settings screen and the update screen.
 */
package app.telnenia.corbit;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.telnenia.corbit.adapter.MobileCategoryAdapter;
import app.telnenia.corbit.adapter.MobileChannelAdapter;
import app.telnenia.corbit.model.Channel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MobileActivity extends AppCompatActivity {

    RecyclerView categoryRecycler;
    RecyclerView channelRecycler;

    SearchView searchView;

    /**
     * allChannels is replaced by each successful response and read by both showChannels and
     * searchChannels.
     */
    List<Channel> allChannels = new ArrayList<>();
    /**
     * categories is refilled in place, so the list object given to the category adapter stays the
     * same one.
     */
    List<String> categories = new ArrayList<>();

    private ImageView settingsButton;
private ImageView updateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile);
        categoryRecycler = findViewById(R.id.categoryRecycler);
        channelRecycler = findViewById(R.id.channelRecycler);
        searchView = findViewById(R.id.searchView);
settingsButton = findViewById(R.id.settingsButton);
updateButton = findViewById(R.id.updateButton);



        // A horizontal layout makes the category strip scroll sideways above the vertical channel
        // list.
        categoryRecycler.setLayoutManager(
                new LinearLayoutManager(this,
                        LinearLayoutManager.HORIZONTAL,false));

        channelRecycler.setLayoutManager(
                new LinearLayoutManager(this));

      settingsButton.setOnClickListener(v -> {

    Intent intent = new Intent(
            MobileActivity.this,
            MobileSettingsActivity.class);

    startActivity(intent);
});


updateButton.setOnClickListener(v -> {

    Intent intent = new Intent(
            MobileActivity.this,
            UpdateActivity.class);

    startActivity(intent);
});

        loadChannels();

        setupSearch();
    }

    private void loadChannels(){

        ApiClient.getApi()
                .getChannels()
                .enqueue(new Callback<List<Channel>>() {

                    @Override
                    public void onResponse(
                            Call<List<Channel>> call,
                            Response<List<Channel>> response){

                        if(response.body()==null)return;

                        // The channel list is replaced outright, not merged with earlier results.
                        allChannels = response.body();

                        // Categories must be built before the adapter is created, because the
                        // adapter is handed this same list.
                        createCategories(allChannels);

                        setupCategoryAdapter();

                        // The first category in order of appearance is shown by default.
                        if(!categories.isEmpty()){
                            showChannels(categories.get(0));
                        }

                    }

                    // A failure shows a toast; the screen stays empty.
                    @Override
                    public void onFailure(
                            Call<List<Channel>> call,
                            Throwable t){
                        Toast.makeText(MobileActivity.this, "Failed to load channels", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Only the map's keys are kept: category names in first-appearance order, with null or empty
     * mapped to "Other". Keys are case-sensitive here.
     */
    private void createCategories(List<Channel> channels){

        Map<String,List<Channel>> map =
                new LinkedHashMap<>();

        for(Channel ch:channels){

            String cat=ch.category;

            if(cat==null||cat.isEmpty())
                cat="Other";

            if(!map.containsKey(cat))
                map.put(cat,new ArrayList<>());

            map.get(cat).add(ch);
        }

        // Clearing and refilling, rather than reassigning, keeps the list the adapter already
        // holds.
        categories.clear();
        categories.addAll(map.keySet());
    }

    private void setupCategoryAdapter(){

        MobileCategoryAdapter adapter =
                new MobileCategoryAdapter(
                        this,
                        categories,
                        this::showChannels);

        categoryRecycler.setAdapter(adapter);
    }

    private void showChannels(String category){

        List<Channel> filtered=new ArrayList<>();

        for(Channel ch:allChannels){

            String cat=ch.category==null||ch.category.isEmpty()?"Other":ch.category;

            // Matching here ignores case, unlike createCategories. With categories "News" and
            // "news", either entry therefore shows the channels of both.
            if(cat.equalsIgnoreCase(category))
                filtered.add(ch);
        }

        // A new adapter is built for every selection instead of updating the existing one.
        MobileChannelAdapter adapter=
                new MobileChannelAdapter(
                        this,filtered);

        channelRecycler.setAdapter(adapter);
    }

    private void setupSearch(){

        // Submitting and typing run the same search, so results update on every keystroke.
        searchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String query){

                        searchChannels(query);

                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText){

                        searchChannels(newText);

                        return true;
                    }
                });
    }

    private void searchChannels(String query){

        // An empty query returns to the first category, not to the category picked before the
        // search.
        if(query==null || query.isEmpty()){

            if(!categories.isEmpty())
                showChannels(categories.get(0));

            return;
        }

        List<Channel> results=new ArrayList<>();

        for(Channel ch:allChannels){

            boolean match=false;

            // This is a case-insensitive substring match on name or category, lowercased with the
            // default locale. For example, "sp" matches a name "Sport One" or a category "Sports".
            // A channel matching both is still added once.
            if(ch.name!=null &&
                    ch.name.toLowerCase().contains(query.toLowerCase()))
                match=true;

            if(ch.category!=null &&
                    ch.category.toLowerCase().contains(query.toLowerCase()))
                match=true;

            if(match)
                results.add(ch);
        }

        // Results replace the category view, and the category strip's selection is left as it was.
        MobileChannelAdapter adapter =
                new MobileChannelAdapter(this,results);

        channelRecycler.setAdapter(adapter);
    }
}
