package com.zalnenex.humanperform.Fragments;

import androidx.fragment.app.Fragment;

public class More extends Fragment {
}
