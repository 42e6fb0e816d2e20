/*
 * Lets the user pick a screen background from a grid of ten drawables. Tapping a cell shows that
 * image on this screen's root layout at once and stores the matching resource id through
 * app.setBackground. onResume reapplies whatever app.getBackground returns. onCreate must inflate
 * the layout, build the grid and look up parent before onResume runs, because onResume
 * dereferences parent.
 */
package com.pelmefen.kevin.ledcontrol;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.pelmefen.kevin.kadapter.SetBGAdapter;

import java.util.ArrayList;

public class SetBackground extends BaseActivity implements AdapterView.OnItemClickListener{
    private GridView grid=null;
    /**
     * Index n holds bg n, in the same order as the cases in onItemClick, so a grid position picks
     * both the Drawable shown and the resource id stored.
     */
    ArrayList<Drawable> arraySource=null;
    private SetBGAdapter adapter=null;
    private LinearLayout parent=null;
    @Override
    protected void initNavigation() {
        super.initNavigation();
        title.setText(R.string.setBg);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setText(R.string.back);
        leftBtn.setBackgroundResource(R.drawable.detail_navigation_back_item_click);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  finish();
            }
        });
    }

    private void initView(){
        grid=(GridView)findViewById(R.id.grid);
        grid.setSelector(R.color.listbg);
        arraySource=new ArrayList<Drawable>();
        arraySource.add(getResources().getDrawable(R.drawable.bg0));
        arraySource.add(getResources().getDrawable(R.drawable.bg1));
        arraySource.add(getResources().getDrawable(R.drawable.bg2));
        arraySource.add(getResources().getDrawable(R.drawable.bg3));
        arraySource.add(getResources().getDrawable(R.drawable.bg4));
        arraySource.add(getResources().getDrawable(R.drawable.bg5));
        arraySource.add(getResources().getDrawable(R.drawable.bg6));
        arraySource.add(getResources().getDrawable(R.drawable.bg7));
        arraySource.add(getResources().getDrawable(R.drawable.bg8));
        arraySource.add(getResources().getDrawable(R.drawable.bg9));
        // The adapter is given this same list, so a grid position equals an index into
        // arraySource.
        adapter=new SetBGAdapter(this,arraySource);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_background_activity);
        initNavigation();
        initView();
        // Looked up after initView but before onResume, which calls setBackground on it.
        parent=(LinearLayout)findViewById(R.id.parentLayout);
    }


    @Override
    protected void onResume() {
        super.onResume();
        parent.setBackground(app.getBackground());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The parameter named parent is the AdapterView and hides the field, so the layout
            // field is reached through this.parent.
            this.parent.setBackground(arraySource.get(position));
            // bg7 is kept only if position falls outside 0–9. For example, tapping the third cell
            // gives position 2, so bg2 is shown and R.drawable.bg2 is stored.
            int back=R.drawable.bg7;
            switch (position){
                case 0:{
                    back=R.drawable.bg0;
                    break;
                }
                case 1:{
                    back=R.drawable.bg1;
                    break;
                }case 2:{
                    back=R.drawable.bg2;
                    break;
                }case 3:{
                    back=R.drawable.bg3;
                    break;
                }case 4:{
                    back=R.drawable.bg4;
                    break;
                }case 5:{
                    back=R.drawable.bg5;
                    break;
                }case 6:{
                    back=R.drawable.bg6;
                    break;
                }case 7:{
                    back=R.drawable.bg7;
                    break;
                }case 8:{
                    back=R.drawable.bg8;
                    break;
                }case 9:{
                    back=R.drawable.bg9;
                    break;
                }default:{
                    break;
                }
            }
        // Stores the resource id, not the Drawable. Other screens read it back through
        // app.getBackground when they build or resume.
        app.setBackground(back);
    }
}
