/*
 * An activity with no members of its own, so its entire behaviour comes from AppCompatActivity.
 */
package evrivex.particle.videostatus.ui;

import androidx.appcompat.app.AppCompatActivity;

public class GradiantPicker extends AppCompatActivity {
}
