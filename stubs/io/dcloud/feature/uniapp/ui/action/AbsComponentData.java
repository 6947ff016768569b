// Stand-in for the uni-app host's component data: a bare type.
package io.dcloud.feature.uniapp.ui.action;

public class AbsComponentData {
}
