// Stand-in for the uni-app host's container component: a bare type.
package io.dcloud.feature.uniapp.ui.component;

public class AbsVContainer {
}
