/*
 * Runs a four-page welcome slideshow: onCreate builds the page models, hands them to an adapter
 * shared by the ViewPager and its circle indicator, and then draws the first page. Each time a
 * page is selected, populate_page redraws the text overlay and rebinds the button for that page.
 * The button either moves to the next page or, on the last page, saves the splash as seen, sends a
 * broadcast limited to this app's package and closes the screen. Pressing back does nothing.
 */
package com.melbenia.degusta.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.melbenia.degusta.android.R;
import com.melbenia.degusta.android.adapter.InitSplashAdapter;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class InitSplashActivity extends DegustaBaseActivity {

    /**
     * Page models in display order, so pager position p holds the page with id p+1; populate_page
     * reads them by pager position.
     */
    List<SplashPage> pages;
    InitSplashAdapter adapter;
    SessionCommonPref sessionCommonPref;

    ViewPager viewPager;
    CirclePageIndicator circlePageIndicator;

    ImageView iw_logo;
    TextView tw_splash_title, tw_splash_desc;
    Button btn_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_init_splash);
        baseCreate(savedInstanceState, "InitSplashActivity");

        sessionCommonPref = new SessionCommonPref(getApplicationContext());

        pages = new ArrayList<SplashPage>();
        viewPager = (ViewPager) findViewById(R.id.splash_pager);
        iw_logo = (ImageView) findViewById(R.id.iw_logo);
        tw_splash_title = (TextView) findViewById(R.id.tw_splash_title);
        tw_splash_desc = (TextView) findViewById(R.id.tw_splash_desc);

        circlePageIndicator = (CirclePageIndicator) findViewById(R.id.circle_indicator);
        btn_next = (Button) findViewById(R.id.btn_next);

        set_status_bar_color(R.color.black, true);

        // Ids run from 1 to 4, and only id 1 gets the logo flag, so the first page shows the logo
        // image in place of a title.
        int page_number = 4;
        for(int i=1; i<=page_number; i++) {
            SplashPage page = new SplashPage();
            page.setLogo(i==1);
            page.setId(i);

            switch(i) {
                case 1:
                    // The title is left empty because on this page the title view is hidden and
                    // the logo is shown.
                    page.setTitle("");
                    page.setDescription("Descubre los mejores restaurantes de tu ciudad");
                    page.setAssest("bg_fotos/splash_init_1.jpg");
                    break;
                case 2:
                    page.setTitle("¿Donde ir?");
                    page.setDescription("Busca, compara, descubre");
                    page.setAssest("bg_fotos/splash_init_2.jpg");
                    break;
                case 3:
                    page.setTitle("¿Que pedir?");
                    page.setDescription("Sigue las recomendaciones de la comunidad");
                    page.setAssest("bg_fotos/splash_init_3.jpg");
                    break;
                case 4:
                    page.setTitle("Únete");
                    page.setDescription("Comparte, gana reputación y obtén beneficios");
                    page.setAssest("bg_fotos/splash_init_4.jpg");
                    break;
            }

            pages.add(page);
        }

        // The adapter gets the same list that populate_page reads, so the pager and the overlay
        // stay in step page by page.
        adapter = new InitSplashAdapter(this, pages);

        viewPager.setAdapter(adapter);
        // The indicator is attached only after the pager has its adapter, because
        // CirclePageIndicator needs an adapter when it is bound.
        circlePageIndicator.setViewPager(viewPager);

        // ViewPager does not call onPageSelected for the page it starts on, so the first page is
        // drawn here directly.
        populate_page(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                populate_page(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * position must be between 0 and 3, because pages.get throws for any other index; it also
     * decides which click listener replaces the one bound before.
     */
    public void populate_page(final int position) {
        SplashPage page = pages.get(position);

        if(page.isLogo()) {
            iw_logo.setVisibility(View.VISIBLE);
            tw_splash_title.setVisibility(View.GONE);
        } else {
            iw_logo.setVisibility(View.GONE);
            tw_splash_title.setVisibility(View.VISIBLE);
        }

        tw_splash_title.setText(page.getTitle());
        tw_splash_desc.setText(page.getDescription());

        // The last page is found by id, not by list size: position 3 gives id 4, which shows
        // "Comenzar"; positions 0 to 2 give ids 1 to 3, which show "Siguiente".
        if(page.getId() >= 4) {
            btn_next.setText("Comenzar");
            btn_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The splash flag is saved before the broadcast and before finish, so it is
                    // already stored by the time any receiver handles the broadcast.
                    sessionCommonPref.create_session_splash(true);

                    Intent in = new Intent("home.ACTION_TRIGGER_FIRST_TIME_SPLASH");
                    // setPackage limits delivery to receivers inside this app.
                    in.setPackage(getPackageName());
                    sendBroadcast(in);

                    finish();
                }
            });
        } else {
            btn_next.setText("Siguiente");
            btn_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is fixed when the listener is bound, and the listener is bound
                    // again on every selection, so tapping on position 1 always moves to position
                    // 2.
                    viewPager.setCurrentItem(position+1);
                }
            });
        }
    }

    /**
     * The back press is swallowed, so back cannot leave the slideshow.
     */
    @Override
    public void onBackPressed() {
        // ignore
    }

    /**
     * Inner page model with an id, a title, a description, an asset path and a logo flag, filled
     * in by onCreate.
     */
    public class SplashPage {

        int id;

        String title, description;

        String assest;

        boolean logo;

        public String getAssest() {
            return assest;
        }

        public void setAssest(String assest) {
            this.assest = assest;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public boolean isLogo() {
            return logo;
        }

        public void setLogo(boolean logo) {
            this.logo = logo;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

    }
}
